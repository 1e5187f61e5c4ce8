/*
 * Shows the outcome of a wallet transfer, bank withdrawal or phone top-up. `comeFrom` picks the
 * title, and `transferResult` or `mobileRechargeResult` picks the icon and message. Pressing
 * `next` calls `AppManager.removeActivity` with a count that depends on the flow.
 */
package com.elmera.payment.jupack.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.AppManager;
import com.elmera.payment.jupack.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_transfer_result)
public class TransferResultActivity extends BaseActivity {

	@Extra
	String comeFrom;
	@Extra
	String transferResult;
	@Extra
	String mobileRechargeResult;
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;
	@ViewById
	TextView next;
	@ViewById
	ImageView iv_trensfer_result;
	@ViewById
	TextView tv_trensfer_result;

	@ViewById
	View top_view;

	@AfterViews
	void initViews() {
		// `TextUtils.equals` accepts null, so a missing `comeFrom` matches nothing and the
		// layout's title stays.
		if(TextUtils.equals("internaltransfer",comeFrom)){
			tvTitle.setText("转账至钱包");
		}
		if(TextUtils.equals("mobileRecharge",comeFrom)){
			tvTitle.setText("话费充值");
		}
		if(TextUtils.equals("accountWithdraw",comeFrom)){
			tvTitle.setText("转账至银行卡");
		}
		
		
		// The four checks are independent. If both result extras are set, the recharge text is
		// written last and wins; a value other than exactly "success" or "faile" leaves the layout
		// defaults.
		if(TextUtils.equals("success",transferResult)){
			iv_trensfer_result.setBackgroundResource(R.drawable.dialog_show_success);
			tv_trensfer_result.setText("转账成功");
		}
		if(TextUtils.equals("faile",transferResult)){
			iv_trensfer_result.setBackgroundResource(R.drawable.dialog_show_faile);
			tv_trensfer_result.setText("转账失败");
		}
		if(TextUtils.equals("success",mobileRechargeResult)){
			iv_trensfer_result.setBackgroundResource(R.drawable.dialog_show_success);
			tv_trensfer_result.setText("话费充值成功");
		}
		if(TextUtils.equals("faile",mobileRechargeResult)){
			iv_trensfer_result.setBackgroundResource(R.drawable.dialog_show_faile);
			tv_trensfer_result.setText("话费充值失败");
		}
	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void next() {
		// unwind the activity stack back to the trade record screen
				if(TextUtils.equals("internaltransfer",comeFrom)){
					// The count is 2 for wallet transfer and recharge and 3 for withdrawal; an
					// unrecognised `comeFrom` makes `next` do nothing.
					AppManager.removeActivity(2, TradeRecordActivity_.class);
				}
				if(TextUtils.equals("accountWithdraw",comeFrom)){
					AppManager.removeActivity(3, TradeRecordActivity_.class);
				}
				if(TextUtils.equals("mobileRecharge",comeFrom)){
					AppManager.removeActivity(2, TradeRecordActivity_.class);
				}
	}
}
