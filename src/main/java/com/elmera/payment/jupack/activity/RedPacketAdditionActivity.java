/*
 * Red packet creation form that fetches the account balance on open (task 0) to learn
 * availableAmt. The total, count times single amount, is recomputed on each edit of either field.
 * On Next it requires a message and checks the balance before posting distribute (task 1). The
 * shared MyResultCallback branches on taskId: task 0 stores availableAmt, task 1 stores
 * distributeId and opens the confirmation through toPayDialog, which repeats the balance check. A
 * false server result is shown as errorCode and errorMessage in a result dialog.
 */
package com.elmera.payment.jupack.activity;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.AppManager;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ResultDialogFragment;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 红包发放
 * 
 */
@EActivity(R.layout.activity_redpacket_addition)
public class RedPacketAdditionActivity extends BaseActivity {
	
	@ViewById
	ImageView ivBack;

	@ViewById
	Button btNext;

	@ViewById
	EditText etNumber;

	@ViewById
	EditText etSingleAmt, etMessage;

	@ViewById
	TextView tvTitle, tvTotalAmt;

	@ViewById
	View top_view;
	
	/**
	 * availableAmt stays null until the balance response arrives, payAmt holds the last computed
	 * total, and distributeId holds the id returned for the created distribution.
	 */
	String availableAmt, distributeId, payAmt;
	
	@AfterViews
	void initView() {
		tvTitle.setText(R.string.redpacket);
		ivBack.setVisibility(View.VISIBLE);

		setProCount("0.00");

		personalAccount();
	}
	
	void setProCount(String value) {
		// Any numeric string is shown with exactly two decimals, e.g. "4.5" becomes "4.50".
		String s = new DecimalFormat("0.00").format(new BigDecimal(value + ""));
		
		String sProCount = getResources().getString(R.string.amount);
		sProCount = String.format(sProCount, "<font color=\"#aabb00\">" + s + "</font>");
		
		tvTotalAmt.setText(Html.fromHtml(sProCount));
	}

	void personalAccount() {
		JSONObject json = service.personalAccount();
		String toDo = "/member/personAccount.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, toDo, json, null, null);
	}
	
	void distribute(String number, String singleAmount, String message) {
		JSONObject json = service.distribute(number, singleAmount, message);
		String toDo = "/redpackets/distribute.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(1, toDo, json, null, null);
	}
	
	
	@Click
	void ivBack() {
		finish();
	}
	
	@TextChange
	void etNumber() {
		procount();
		checkData();
	}

	@TextChange
	void etSingleAmt() {
		procount();
		checkData();
	}

	void procount() {
		// The total is recomputed only when both fields have text and the amount is a number (not
		// a lone "."). Otherwise the previous total stays on screen.
		if (etNumber.getText().length() != 0	&& StringUtil.isAmount(etSingleAmt.getText().toString())) {
			String number = etNumber.getText().toString();
			String singleAmt = etSingleAmt.getText().toString();
			// Count times single amount, exactly, e.g. "3" and "1.5" give "4.5".
			payAmt = new BigDecimal(Integer.parseInt(number)).multiply(new BigDecimal(singleAmt)) + "";
			
			setProCount(payAmt);
		}
	}
	
	/**
	 * Uses the same condition as procount, so Next is enabled exactly when a total has just been
	 * computed from the current fields.
	 */
	void checkData() {
		if (!etNumber.getText().toString().isEmpty()
				&& StringUtil.isAmount(etSingleAmt.getText().toString())) {
			btNext.setEnabled(true);
		} else {
			btNext.setEnabled(false);
		}
	}

	@Click
	void btNext() {
		// The message is required; with it empty nothing is sent.
		if (etMessage.getText().length() == 0) {
			ViewUtil.showResultDialog(this, "", "", "请输入祝福语！", "", null);
		} else {
			// 检查账户金额是否足够支付
			if (availableAmt != null
					&& (new BigDecimal(payAmt).compareTo(new BigDecimal(availableAmt)) == 1)) {
				ViewUtil.showShortToast(this, "您的余额不足");
				return;
			}
			showProgress();
			distribute(etNumber.getText().toString(), etSingleAmt.getText().toString(), etMessage.getText().toString());
		}
	}
	
	/**
	 * Reached only after the server accepted distribute; the dialog summarises the entered count,
	 * single amount and message, and its button calls AppManager.removeActivity.
	 */
	void toPayDialog(){
		// 检查账户金额是否足够支付
		if (availableAmt != null
				&& (new BigDecimal(payAmt).compareTo(new BigDecimal(availableAmt)) == 1)) {
			ViewUtil.showShortToast(this, "您的余额不足");
			return;
		} else {
			showResultDialog("", "红包确认", "红包数量："
					+ etNumber.getText().toString() + " 单个金额："
					+ etSingleAmt.getText().toString() + " 祝福语："
					+ etMessage.getText().toString(), "", new ResultDialogFragment.DialogClickListener(){

						@Override
						public void doClick(ResultDialogFragment fragment) {
							AppManager.removeActivity(1, RedPacketDistributionActivity_.class);
						}});
		}
	}

	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();

			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if (!obj.get("returnObject").equals(null)) {
							JSONObject returnObj = obj.getJSONObject("returnObject");
							
							// taskId separates the two requests: 0 comes from personalAccount and
							// 1 from distribute.
							if (taskId == 0) {
								// Converted with StringUtil.divide100 so it can be compared as a
								// BigDecimal against payAmt.
								availableAmt = StringUtil.divide100(returnObj.getLong("accountAmount"));
							}else if (taskId == 1) {
								distributeId = returnObj.getString("distributeId");
								toPayDialog();
							}
						}
					} else {
						// Both keys are read with getString, so if either is missing the handler
						// shows the JSON error toast instead of the server message.
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						
						showResultDialog(errorCode, "", errorInfo, "", null);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(RedPacketAdditionActivity.this,getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(RedPacketAdditionActivity.this,getString(R.string.http_exception));
			}
		}
	}
}
