/*
 * Lets the user send money to a wallet identified by an 11-character mobile number, typed or
 * picked from the phone's contacts. Each edit of the number resets validPhoneNo. Once the number
 * has 11 characters a member lookup is sent, and its reply sets receiverNo and validPhoneNo, which
 * checkData needs before it enables the pay button. On start the user's own account is fetched;
 * its balance is shown in the hint and checked on click. Requests go through MutiTask with task
 * ids 0 (account), 1 (member info) and 2 (transfer), and MyResultCallback dispatches on that id.
 */
package com.elmera.payment.jupack.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.net.child.newpay.Cashier;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ClearEditText;
import com.elmera.payment.jupack.widget.SetpricePointTwo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_transfer_account)
public class TransferAccountActivity extends Cashier {
	@Extra
	String receiverMobile;
	/**
	 * When it equals receiverHistory, the receiver field is locked and the contact picker hidden.
	 */
	@Extra
	String comeFrom;
	@ViewById
	TextView tvTitle, txReceiverName;
	@ViewById
	ImageView ivBack, chooseContacts;
	@ViewById
	EditText etPayAmount, etLeaveMsg;

	@ViewById
	ClearEditText etReceiverMobile;
	@ViewById
	Button btOpenCashier;
	@ViewById
	LinearLayout shade;
	boolean sw;
	MyResultCallback callback;

	/**
	 * Request code that onActivityResult matches to know the result comes from the contact picker
	 * started in chooseContacts.
	 */
	private static final int PICK_CONTACT_REQUEST = 1; // 联系人
	private boolean Multiple;

	@AfterViews
	void initViews() {
		tvTitle.setText("转账至钱包");
		ivBack.setVisibility(View.VISIBLE);
		SetpricePointTwo.setPricePoint(etPayAmount);
		callback = new MyResultCallback();
		etReceiverMobile.setEditStyle(ClearEditText.PHONESTYLE);
		if(receiverMobile!=null){
			etReceiverMobile.setText(receiverMobile);
		}
		if (comeFrom != null && comeFrom.equals("receiverHistory")) {
			etReceiverMobile.setEnabled(false);
			chooseContacts.setVisibility(View.GONE);
		}
		personalAccount();
		showProgress();
	}

	/**
	 * Account balance request, task 0 in this class, sent with a fresh callback instance.
	 */
	void personalAccount() {
		JSONObject json = service.personalAccount();
		String toDo = "/member/personAccount.do";
		MutiTask mutiTask = new MutiTask(this, new MyResultCallback());
		mutiTask.execute(0, toDo, json, null, null);
	}

	/**
	 * Looks up the member for the number in the field as task 1; the reply sets receiverNo,
	 * receiverName and validPhoneNo.
	 */
	void personMemberInfo() {
		JSONObject json = service.personMemberInfo(etReceiverMobile.getValue());
		String toDo = "/member/personMemberInfo.do";
		MutiTask mutiTask = new MutiTask(this, callback);
		mutiTask.execute(1, toDo, json, null, null);
	}

	void postInternalTransfer(String payAmt, String receiverNo, String leaveMsg) {
		JSONObject json = service.transfer(payAmt, receiverNo, leaveMsg);
		String toDo = "/trade/transfer.do";
		MutiTask mutiTask = new MutiTask(this, callback);
		mutiTask.execute(2, toDo, json, null, null);
	}

	/**
	 * 获取手机联系人
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only a successful contact pick that carries data is handled; a cancel or any other
		// request code does nothing.
		if (requestCode == PICK_CONTACT_REQUEST) {
			if (resultCode == RESULT_OK && intent != null) {
				Uri contactUri = intent.getData();

				if (contactUri != null) {
					// We query for the ID of the allocated contact.
					Cursor cursor = managedQuery(contactUri, null, null, null,
							null);
					// The picked contact's row tells whether it has a phone number ("1" when it
					// does) and gives its _ID, which then selects its numbers from the phone
					// table.
					if (cursor.moveToFirst()) {
						String temp = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
						String id = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.Contacts._ID));
						if (temp.equalsIgnoreCase("1")) {
							temp = "true";
						} else {
							temp = "false";
						}
						if (Boolean.parseBoolean(temp)) {
								cursor = getContentResolver()
										.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
												null,
												ContactsContract.CommonDataKinds.Phone.CONTACT_ID
														+ " = " + id, null, null);
								final List<String> mobileList = new ArrayList<String>();
								// Each number is stripped of spaces and dashes and cut to its last
								// 11 characters, so a prefix is dropped: "+12 345-6789-0123"
								// becomes "+1234567890123" (14 characters) and then "34567890123";
								// shorter numbers are kept as they are.
								while (cursor.moveToNext()) {

									String mobileNo = cursor
											.getString(cursor
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									mobileNo = mobileNo.replace(" ", "");
									mobileNo = mobileNo.replace("-", "");
									if(mobileNo.length()>=11){
										mobileNo = mobileNo.substring(mobileNo
												.length() - 11);
									}
									mobileList.add(mobileNo);
								}
								final String[] arr = mobileList
										.toArray(new String[mobileList.size()]);
								// With several numbers the user chooses one from a dialog. The
								// chosen text goes into the field, where the text-change handler
								// starts the lookup if it has 11 characters.
								if (arr.length > 1) {
									new AlertDialog.Builder(
											TransferAccountActivity.this)
											.setTitle("选择一个号码")
											.setItems(
													arr,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
															etReceiverMobile
																	.setText(arr[which]);
														}
													}).show();
								} else {
									etReceiverMobile.setText(arr[0]);
								}
								cursor.close();
						} else {
							ViewUtil.showShortToast(this, "该姓名无电话号码");
						}
					}
				}
			}
		}
	}


	@Click
	void ivBack() {
		finish();
	}

	@Click
	void chooseContacts() {
		// Opens the system contact picker; the chosen contact comes back in onActivityResult.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, PICK_CONTACT_REQUEST);
	}

	@TextChange
	void etReceiverMobile() {
		// The lookup runs whenever the text is exactly 11 characters. Its result arrives later as
		// task 1, which sets validPhoneNo and checks the form again; until then the number typed
		// is not a looked-up receiver.
		validPhoneNo = false;
		if (etReceiverMobile.getValue().length() == 11) {
			etPayAmount.requestFocus();
			personMemberInfo();
		}
		checkData();
	}

	/**
	 * Amount edits recheck the button, but checkData looks only at the receiver, so the amount is
	 * checked only on click.
	 */
	@TextChange
	void etPayAmount() {
		checkData();
	}

	/**
	 * True only after a member lookup succeeded; reset on each receiver edit and on a reply with
	 * an empty returnObject.
	 */
	boolean validPhoneNo;

	void checkData() {
		if (etReceiverMobile.getValue().length() == 11 && validPhoneNo) {
			btOpenCashier.setEnabled(true);
		} else {
			btOpenCashier.setEnabled(false);
		}
	}

	@Click
	void btOpenCashier() {
		String payAmt = etPayAmount.getText().toString();
		// Only empty text asks for the amount here; any other text is parsed with BigDecimal for
		// the balance and limit checks.
		if (payAmt.equals("")) {
			ViewUtil.showShortToast(this, "请输入付款金额");
		} else {
			String leaveMsg = etLeaveMsg.getText().toString();
			// compareTo gives 1 only when the amount is larger: 50 against a myAmt of 30 shows the
			// balance toast, while 30 against 30 passes. The limit from appContext.params is
			// compared in the same way.
			if (myAmt != null && (new BigDecimal(payAmt).compareTo(new BigDecimal(myAmt))) == 1) {
				ViewUtil.showShortToast(this, "您的余额不足");
				
			}else if(new BigDecimal(payAmt).compareTo(new BigDecimal(appContext.params.getRealNamePayMaxAmount()))==1){
				ViewUtil.showShortToast(this, "您的转账金额超出系统上限");
			}else if (appContext.getPersonMember().mobile.equals(etReceiverMobile.getValue()))
				ViewUtil.showShortToast(this, "不能给自己转账噢");
			else {
				if (appContext.getPersonMember() != null) {
					shade.setVisibility(View.VISIBLE);
					// receiverNo comes from the latest successful lookup reply.
					postInternalTransfer(payAmt, receiverNo, leaveMsg);
				}
			}
		}
	}

	/**
	 * Balance set by the account reply; while it is null the balance check is skipped.
	 */
	private String myAmt;
	
	@Override
	public void onClick(View v) {
		// The base class handles the click first; the cashier's close button also hides the shade
		// shown in btOpenCashier.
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
			stopProgress();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// A JSON null returnObject is taken as an unknown account for any task.
						// The receiver is marked invalid, the button disabled, the name label
						// reset and a dialog shown with a fixed code.
						if (obj.get("returnObject").equals(null)) {
							validPhoneNo = false;
							btOpenCashier.setEnabled(false);
							txReceiverName.setText("对方账户");
							showResultDialog("21341", "", "不存在的账户", "", null);
							return;
						}
						JSONObject returnObject = obj
								.getJSONObject("returnObject");
						if (taskId == 0) {
							if (returnObject != null && bresult) {
								myAmt = StringUtil.divide100(returnObject
										.getLong("accountAmount"));
								Log.v("???????",
										returnObject
												.getLong("accountAmount")+"");
								etPayAmount.setHint("可用余额：￥" + myAmt);
							} else {
								etPayAmount.setHint(obj.getString("errorMessage"));
							}
						} else if (taskId == 1) {
							// Marks the typed number as a known member and lets checkData enable
							// the button before the name and number are read.
							validPhoneNo = true;
							checkData();
							receiverName = returnObject.getString("memberName");
							receiverNo = returnObject.getString("memberNo");
							txReceiverName.setText(receiverName);
							ACLogOut.LogV(result);
						} else if (taskId == 2) {
							// The transfer reply's numbers, with the receiver's mobile taken from
							// the field, open the cashier.
							orderNo = returnObject.getString("orderNo");
							businessNo = returnObject.getString("businessNo");
							goCashier(orderNo, businessNo,
									etReceiverMobile.getValue(), receiverNo,
									receiverName);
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
					ViewUtil.showShortToast(TransferAccountActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				// A null result is treated as a network failure.
				ViewUtil.showShortToast(TransferAccountActivity.this,
						getString(R.string.http_exception));

			}
		}

	}

	/**
	 * Receiver details from the task 1 reply, sent with the transfer and passed to goCashier.
	 */
	private String receiverNo, receiverName;
	/**
	 * Set by the task 2 reply just before goCashier.
	 */
	private String orderNo;
	private String businessNo;
}
