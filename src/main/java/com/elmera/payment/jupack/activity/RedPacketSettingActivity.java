/*
 * Shows the totals and remaining balance of one red packet the user sent, and lets the user stop
 * its distribution. The RedPacketInfo extra fills two summary lines; without it the lines stay at
 * zero and the stop button is disabled. Stopping asks for confirmation, blocks repeat taps and
 * posts the packet id through MutiTask. MyResultCallback then restores the button and shows either
 * a success dialog that closes the screen or the server's error.
 */
package com.elmera.payment.jupack.activity;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.RedPacketInfo;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;
import com.elmera.payment.jupack.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_redpacket_setting)
public class RedPacketSettingActivity extends BaseActivity {

	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;
	@ViewById
	TextView redpacketTotality;
	@ViewById
	TextView redpacketBalances;
	@ViewById
	Button stopDistributing;
	/**
	 * May be null. initData then disables stopDistributing, so the click path that reads
	 * redpacketInfo.id cannot run.
	 */
	@Extra
	RedPacketInfo redpacketInfo;

	@AfterViews
	void initView() {
		tvTitle.setText("红包设置");
		ivBack.setVisibility(View.VISIBLE);
		initData();
	}

	private void initData() {
		// Zero placeholders are written first, so both lines are filled even when no packet was
		// passed.
		this.setRedpacketTotality(0, "0.00", "0.00");
		this.setRedpacketBalances(0, "0.00");
		if (redpacketInfo == null) {
			stopDistributing.setEnabled(false);
		} else {
			// Counts come straight from public fields and amounts from getters returning display
			// strings, which go into the format unchanged.
			int totality = redpacketInfo.totalCount;
			String eachAmount = redpacketInfo.getAmt();
			String totalAmount = redpacketInfo.getTotalAmt();
			int surplusCount = redpacketInfo.surplusCount;
			String surplusAmount = redpacketInfo.getSurplusAmt();
			this.setRedpacketTotality(totality, eachAmount, totalAmount);
			this.setRedpacketBalances(surplusCount, surplusAmount);
		}
	}

	/**
	 * Fills the three placeholders of redpacket_totality in order: packet count, per-packet amount
	 * and total amount, each coloured by a font tag.
	 */
	void setRedpacketTotality(int totality, String Bprice, String amount) {
		String sTotality = getString(R.string.redpacket_totality);
		sTotality = String.format(sTotality, "<font color=\"#ff5b5c\">" + totality + "</font>",
				"<font color=\"#ff5b5c\">" + Bprice + "</font>",
				"<font color=\"#ff5b5c\">" + amount + "</font>");
		redpacketTotality.setText(Html.fromHtml(sTotality));
	}

	/**
	 * Fills redpacket_balances with the remaining count and the remaining amount, in that order.
	 */
	void setRedpacketBalances(int number, String amonut) {
		String sAmonut = getString(R.string.redpacket_balances);
		sAmonut = String.format(sAmonut, "<font color=\"#ff5b5c\">" + number + "</font>",
				"<font color=\"#ff5b5c\">" + amonut + "</font>");
		redpacketBalances.setText(Html.fromHtml(sAmonut));
	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void stopDistributing() {
		showChoosetDialog("", "确认终止发红包？", "", "", new ChooseDialogFragment.DialogClickListener() {
			@Override
			public void doPositiveClick(ChooseDialogFragment dialog) {
				showProgress();
				// Blocks a second stop request while one is pending; resultOperate makes the
				// button clickable again on every reply, success or not.
				stopDistributing.setClickable(false);
				stopDistribute(redpacketInfo.id);
			}

			@Override
			public void doNegativeClick(ChooseDialogFragment dialog) {
				dialog.dismiss();
			}
		});
	}

	void stopDistribute(String distributeId) {
		JSONObject json = service.stopDistribute(distributeId);
		String toDo = "/redpackets/stopDistribute.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());
		// MyResultCallback reads neither the task id nor the extras.
		task.execute(0, toDo, json, null, null);
	}

	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			stopDistributing.setClickable(true);
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					Boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// Clicking the success dialog closes this screen.
						showResultDialog("", "终止成功", "请在提现账户，核对您的金额", "",
								new ResultDialogFragment.DialogClickListener() {
							@Override
							public void doClick(ResultDialogFragment dialog) {
								finish();
							}
						});
					} else {
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						// If errorMessage or errorCode is missing, getString throws and the
						// JSON-error toast is shown instead.
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(RedPacketSettingActivity.this, getString(R.string.json_exception));
				}

			} else {
				ViewUtil.showShortToast(RedPacketSettingActivity.this, getString(R.string.http_exception));
			}
		}

	}

}
