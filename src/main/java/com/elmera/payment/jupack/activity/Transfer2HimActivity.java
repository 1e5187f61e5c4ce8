/*
 * Lets the user pay one receiver. On start it requests the user's own account and, when a receiver
 * mobile is passed in, that receiver's member info; on click it checks the amount and posts a
 * transfer whose reply opens the cashier. The three requests go through MutiTask with task ids 0
 * (member info), 1 (account) and 2 (transfer), and MyResultCallback sorts the replies by that id.
 * The member-info reply sets receiverNo, which the transfer sends. The account reply sets myAmt,
 * which the balance check reads.
 */
package com.elmera.payment.jupack.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.MobileService;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.net.child.newpay.Cashier;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;

import java.math.BigDecimal;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_transfer_him)
public class Transfer2HimActivity extends Cashier {
	/**
	 * Overlay made visible when a transfer is posted and hidden again in onClick when
	 * ib_close_cashier is clicked.
	 */
	@ViewById LinearLayout shade ;
	@Extra String receiverMobile;
	@ViewById
	TextView tvTitle, tvReceiverMobile, tvReceiverName;

	@ViewById
	ImageView ivBack, myphoto;

	@ViewById
	Button btOpenCashier;

	@ViewById
	EditText etPayAmt, etLeaveMsg;

	@ViewById
	View top_view;

	/**
	 * Passed in by the caller; receiverName and receiverNo may be replaced by the member-info
	 * reply.
	 */
	@Extra
	String receiverAmount, receiverName, receiverNo;
	MyResultCallback callback;
	@Extra
	String comeFrom;

	String orderNo;
	/**
	 * businessNo is set by the transfer reply and myAmt by the account reply; while myAmt is still
	 * null the balance check in btOpenCashier is skipped.
	 */
	String businessNo, myAmt;

	@AfterViews
	void initView() {
		tvTitle.setText("向TA付款");
		if (receiverName != null) {
			tvReceiverName.setText(StringUtil.coverUserName(receiverName));
		}
		// A preset amount is shown and the field locked, so the user can only confirm it.
		if (receiverAmount != null) {
			etPayAmt.setText(receiverAmount);
			etPayAmt.setEnabled(false);
		}
		callback = new MyResultCallback();
		// Only with a receiver mobile is the member lookup sent; without it receiverNo comes only
		// from the extra.
		if (receiverMobile != null) {
			tvReceiverMobile.setText(receiverMobile);
			personMemberInfo();
		}
		personalAccount();
		showProgress();
	}
	/**
	 * Uses its own new callback instance rather than callback; replies are still told apart by
	 * task id 1.
	 */
	void personalAccount() {
		JSONObject json = service.personalAccount();
		String toDo = "/member/personAccount.do";
		MutiTask mutiTask = new MutiTask(this, new MyResultCallback());
		mutiTask.execute(1, toDo, json, null, null);
	}
	void personMemberInfo() {
		JSONObject json = service.personMemberInfo(tvReceiverMobile.getText()
				.toString());
		String toDo = "/member/personMemberInfo.do";
		MutiTask mutiTask = new MutiTask(this, callback);
		mutiTask.execute(0, toDo, json, null, null);
	}
	void postInternalTransfer(String payAmt, String receiverNo, String leaveMsg) {
		JSONObject json = service.transfer(payAmt, receiverNo, leaveMsg);
		String toDo = "/trade/transfer.do";
		MutiTask mutiTask = new MutiTask(this, callback);
		mutiTask.execute(2, toDo, json, null, null);
	}

	@Click
	void ivBack() {
		finish();
	}

	@TextChange
	void etPayAmt() {
		// Any non-empty text enables the button. The amount is only checked for being a number, the
		// balance and the limit on click.
		if (etPayAmt.getText().length() > 0) {
			btOpenCashier.setEnabled(true);
		} else {
			btOpenCashier.setEnabled(false);
		}
	}

	@Click
	void btOpenCashier() {
		String payAmt = etPayAmt.getText().toString();
		// Empty text or text that is no number, such as a lone ".", asks for the amount.
		if (!StringUtil.isAmount(payAmt)) {
			ViewUtil.showShortToast(this, "请输入付款金额");
		} else {
			String leaveMsg = etLeaveMsg.getText().toString();
			// compareTo gives 1 only when the amount is larger: 50 against a myAmt of 30 shows the
			// balance toast, while 30 against 30 gives 0 and passes. The next check compares with
			// the limit from appContext.params in the same way.
			if (myAmt != null && (new BigDecimal(payAmt).compareTo(new BigDecimal(myAmt))) == 1) {
				ViewUtil.showShortToast(this, "您的余额不足");
				
			}else if(new BigDecimal(payAmt).compareTo(new BigDecimal(appContext.params.getRealNamePayMaxAmount()))==1){
				ViewUtil.showShortToast(this, "您的转账金额超出系统上限");
			}
			else if (appContext.getPersonMember().mobile.equals(tvReceiverMobile.getText()))
				ViewUtil.showShortToast(this, "不能给自己转账噢");
			else {
				// The transfer sends receiverNo, which is either the extra or the value set by the
				// member-info reply.
				if (appContext.getPersonMember() != null) {
					shade.setVisibility(View.VISIBLE);
					postInternalTransfer(payAmt, receiverNo, leaveMsg);
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		// The base class handles the click first; only the cashier close button also hides the
		// shade here.
		super.onClick(v);
		switch(v.getId()){
		case R.id.ib_close_cashier:
			shade.setVisibility(View.GONE);
			break;
		}
	}
	private class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// Every reply, success or not, stops the progress indicator started in initView.
			stopProgress();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// A JSON null returnObject equals null through JSONObject.NULL, so a
						// successful reply without data ends here with no UI change; a missing key
						// throws instead and lands in the catch.
						if (obj.get("returnObject").equals(null))
							return;
						JSONObject returnObject = obj
								.getJSONObject("returnObject");
						// Member info keeps the name and number, then loads the receiver's head
						// image from the url_debug base plus /member/headImage.do and the query
						// that getContent builds from receiverNo.
						if (taskId == 0) {
							receiverName = returnObject.getString("memberName");
							receiverNo = returnObject.getString("memberNo");
							tvReceiverName.setText(StringUtil
									.coverUserName(receiverName));
							MobileService service = new MobileService(
									Transfer2HimActivity.this);
							String getContent = service.getContent(receiverNo);
							String photoUrl = getString(R.string.url_debug);
							photoUrl += "/member/headImage.do?" + getContent;
							Picasso.with(Transfer2HimActivity.this)
									.load(photoUrl).into(myphoto);
						} else if (taskId == 1) {
							if (returnObject != null && bresult) {
								myAmt = StringUtil.divide100(returnObject
										.getLong("accountAmount"));
								etPayAmt.setHint("可用余额：￥" + myAmt);
							} else {
								etPayAmt.setHint(obj.getString("errorMessage"));
							}

						} else if (taskId == 2) {
							// Once the transfer is created, the order and business numbers are
							// handed to goCashier along with the receiver details.
							orderNo = returnObject.getString("orderNo");
							businessNo = returnObject.getString("businessNo");
							goCashier(orderNo, businessNo, receiverMobile,
									receiverNo, receiverName);
						}
					} else {
						// A false result shows the server's errorCode and errorMessage in the
						// result dialog.
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(Transfer2HimActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				// A null result is treated as a network failure.
				ViewUtil.showShortToast(Transfer2HimActivity.this,
						getString(R.string.http_exception));

			}
		}
	}

}
