/*
 * Shows the user's red packet balance and lets the user withdraw it. Each onResume fetches the
 * balance again as task 0, so the amount is current after returning from the withdraw-record
 * screen that tvRight opens. btWithdraw posts a withdraw request as task 1. The shared
 * MyResultCallback tells the replies apart by task id: a balance reply updates the amount text and
 * enables the button only for a positive balance, and a withdraw reply shows a dialog that closes
 * the screen.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_redpacket_withdraw)
public class RedPacketWithdrawActivity extends BaseActivity {

	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;
	@ViewById
	TextView tvRight;
	@ViewById
	TextView tvWithdrawAmt;
	@ViewById
	TextView tvWithdrawMethod;
	@ViewById
	Button btWithdraw;
	@Extra
	String accountNo;
	@AfterViews
	void initView(){
		tvTitle.setText("申请提现");
		ivBack.setVisibility(View.VISIBLE);
		tvRight.setText("提现记录");
		String withdrawMethod = String.format("提现到<font color=\"#ff5b5c\">示例平台 </font>账户");
		tvWithdrawMethod.setText(Html.fromHtml(withdrawMethod));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The progress started here is stopped at the top of resultOperate.
		showProgress();
		findCurrentRePacketInfo();
	}

	void findCurrentRePacketInfo(){
		JSONObject json = service.myRedPackets();
		String toDo = "/redpackets/myRedPackets.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, toDo, json, null, null);
	}

	void withdraw(){
		JSONObject json = service.withdraw();
		String toDo = "/redpackets/withdraw.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());
		// Task id 1 routes the reply to the withdraw branch of resultOperate. The request body
		// comes from service.withdraw(), and this screen adds no amount to it.
		task.execute(1, toDo, json, null, null);
	}
	@Click
	void ivBack(){
		finish();
	}
	@Click
	void tvRight(){
		startActivity(new Intent(this, RedPacketWithdrawRecordActivity_.class));
	}
	@Click
	void btWithdraw(){
		// Blocks a second tap while the request runs; every reply makes the button clickable again.
		btWithdraw.setClickable(false);
		withdraw();
	}
	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			btWithdraw.setClickable(true);
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					Boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if (taskId == 0) {
							// The balance is read as an int and widened to long. Example: a
							// balance of 0 is shown and disables the button, while any positive
							// value enables it.
							long accountBalance = obj.getJSONObject("returnObject").getInt("accountBalance");
							tvWithdrawAmt.setText((StringUtil.divide100(accountBalance)) + " 元");
							if (accountBalance > 0) {
								btWithdraw.setEnabled(true);
							} else {
								btWithdraw.setEnabled(false);
							}

						} else if (taskId == 1) {
							showResultDialog("", "", "提现成功！", "",
									new ResultDialogFragment.DialogClickListener() {
								@Override
								public void doClick(ResultDialogFragment dialog) {
									dialog.dismiss();
									finish();
								}
							});
						}
					} else {
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						// A failed balance or withdraw reply shows the server's code and message;
						// if a field is missing, getString throws and the JSON-error toast is
						// shown instead.
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(RedPacketWithdrawActivity.this, getString(R.string.json_exception));
				}

			} else {
				ViewUtil.showShortToast(RedPacketWithdrawActivity.this, getString(R.string.http_exception));
			}
		}
	}
}
