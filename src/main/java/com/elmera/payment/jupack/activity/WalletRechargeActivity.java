/*
 * Wallet recharge screen: it loads the account balance, then places a recharge order and opens
 * payment confirmation. initView sends task 0 to /member/personAccount.do through MutiTask.
 * MyResultCallback stores the returned balance in myAmt and shows it. btNext saves the typed
 * amount in rechargeAmount and calls postCreateOrder. A task 1 reply is checked against myAmt and
 * either triggers an insufficient-balance toast or opens PayConfirmFragment with the tradeNo.
 * btNext's clickable flag is cleared on click and restored by the callback.
 */
package com.elmera.payment.jupack.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.PayInfo;
import com.elmera.payment.jupack.widget.ClearEditText;
import com.elmera.payment.jupack.widget.PayConfirmFragment;

import java.math.BigDecimal;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 钱包充值
 */
@EActivity(R.layout.activity_wallet_recharge)
public class WalletRechargeActivity extends BaseActivity {
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle, tvAccountAmt;
	@ViewById
	EditText etPayAmount;
	@ViewById
	ClearEditText etCardNo;
	@ViewById
	Button btNext;
	@Extra
	String cardNo;
	/**
	 * Written by btNext and read again in the task 1 callback, so it must hold the amount the
	 * order was placed for.
	 */
	String rechargeAmount;
	PayConfirmFragment fragment;
	
	/**
	 * Stays null until the balance reply arrives; the task 1 balance check is skipped while it is
	 * null.
	 */
	String myAmt;

	@AfterViews
	void initView() {
		tvTitle.setText(R.string.wallet_recharge);
		ivBack.setVisibility(View.VISIBLE);
		// Next starts enabled; etPayAmount only updates it after the first text change.
		btNext.setEnabled(true);
		personalAccount();
	}

	@TextChange
	void etPayAmount() {
		// Only emptiness is checked. Non-numeric text enables the button, and later throws in
		// BigDecimal or Float.parseFloat, which shows the JSON-exception toast.
		if (etPayAmount.getText().toString().isEmpty())
			btNext.setEnabled(false);
		else
			btNext.setEnabled(true);
	}

	@Click
	void btNext() {
		// Clickable rather than enabled is cleared, so the button looks unchanged but ignores taps
		// until the callback runs.
		btNext.setClickable(false);
		rechargeAmount = etPayAmount.getText().toString();
		postCreateOrder(cardNo,rechargeAmount);
		showProgress();
	}
	
	/**
	 * 查询账户信息
	 *
	 */
	void personalAccount() {
		JSONObject json = service.personalAccount();
		String toDo = "/member/personAccount.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());
		// Task id 0 sends this reply into the balance branch of MyResultCallback.
		task.execute(0, toDo, json, null, null);
	}
	
	/**
	 * 下单获取订单号
	 */
	void postCreateOrder(String cardNo,String amt) {
		ACLogOut.LogV("WalletRechargeActivity.postCreateOrder()");
	}
	
	@Click
	void ivBack() {
		finish();
	}
	
	/**
	 * 网络请求回调
	 * 
	 */
	private class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			btNext.setClickable(true);
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// In org.json, JSONObject.NULL.equals(null) is true, so a null
						// returnObject skips both branches; a non-object value makes getJSONObject
						// throw into the catch.
						if (!obj.get("returnObject").equals(null)) {
							 JSONObject returnObj = obj.getJSONObject("returnObject");
							if(taskId == 0) {
								// accountAmount is read as a long and turned into a string by
								// StringUtil.divide100. That string is both displayed and used for
								// comparison.
								myAmt = StringUtil.divide100(returnObj.getLong("accountAmount"));
								tvAccountAmt.setText(" ("+myAmt+ "元)");
							}else if(taskId == 1) {
									 // BigDecimal.compareTo returns 1 only when the recharge
									 // exceeds the balance and ignores scale. With myAmt "30.00",
									 // input "50" gives 1 and the toast, while input "30" gives 0
									 // and continues.
									 if (myAmt != null && new BigDecimal(rechargeAmount).compareTo(new BigDecimal(myAmt)) == 1) {
										ViewUtil.showShortToast(WalletRechargeActivity.this,"您的余额不足");
									} else {
										 String tradeNo = returnObj.getString("tradeNo");
										 FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
										 PayConfirmFragment fragment = PayConfirmFragment.newInstance("钱包充值", null);
										 Bundle bundle = new Bundle();
										 // comeFrom tells PayConfirmFragment this payment is a
										 // wallet recharge.
										 bundle.putString("comeFrom", "walletrecharge");
										 PayInfo info = new PayInfo();
										 // The amount is parsed again as a float for PayInfo; the
										 // tradeNo from the order reply goes into info.other.
										 info.payAmt = Float.parseFloat(rechargeAmount);
										 info.other = returnObj.getString("tradeNo");
										 bundle.putSerializable("payinfo", info);
										 fragment.setArguments(bundle);
										 fragment.show(ft, "");
									} 
                            }
						}
					} else {
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(WalletRechargeActivity.this, getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(WalletRechargeActivity.this, getString(R.string.http_exception));
			}

		};
	}

}
