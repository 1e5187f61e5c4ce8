/*
 * Shows one bank card with the member's name and masked ID number, then binds it in "addition"
 * mode (from BankCardAdditionActivity) or unbinds it in "delete" mode (from BankCardActivity).
 * iniView reads the extras and sets the title and button text, and btNext sends the request for
 * the mode. One shared MyResultCallback tells the replies apart by task id: 0 for bind and 1 for
 * delete. A successful bind stores the bank code in shared preferences and offers a jump to
 * recharge with the new card.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.AppManager;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.net.child.newpay.BankCardInfo;
import com.elmera.payment.jupack.common.util.SharedPreferencesUtil;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_bankcard_detail)
public class BankCardDetailActivity extends BaseActivity {
	@ViewById
	Button btNext;

	@ViewById
	ImageView ivBack;

	@ViewById
	RelativeLayout relCardNo;

	@ViewById
	TextView tvTitle, tvUserName, tvPersonId, tvBankName, tvBankCardNo,
			tvBankdes;

	@ViewById
	View sapce;

	/**
	 * Defaults to empty, since only the addition flow puts a bankCode extra.
	 */
	String bankCode = "";
	String comeFrom;
	BankCardInfo bankcardinfo;
	/**
	 * One instance serves both requests; taskId is what tells the replies apart.
	 */
	MyResultCallback callback;

	@AfterViews
	void iniView() {
		ivBack.setVisibility(View.VISIBLE);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("comeFrom")) {
				comeFrom = bundle.getString("comeFrom");
				if (bundle.containsKey("bankCode")) {
					bankCode = bundle.getString("bankCode");
				}
				if (bundle.containsKey("bankcardinfo")) {
					bankcardinfo = (BankCardInfo) bundle
							.getSerializable("bankcardinfo");
					tvBankName.setText(bankcardinfo.bankName);
					tvBankCardNo.setText(bankcardinfo.bankcardNo);
					// Only saved cards carry a last-four value and an owner name, so a card being
					// added shows just its full number.
					if (!comeFrom.equals("addition")) {
						tvBankdes.setText("尾号 "
								+ bankcardinfo.bankcardNoLastFour + " "
								+ bankcardinfo.memberName);
					}

				}

				if (comeFrom.equals("addition")) {
					tvTitle.setText("确认银行卡信息");
					btNext.setText("确认");
				} else if (comeFrom.equals("delete")) {
					tvTitle.setText("银行卡详情");
					btNext.setText("删除");
					// Delete mode hides the full-number row and shows the spacer in its place.
					relCardNo.setVisibility(View.GONE);
					sapce.setVisibility(View.VISIBLE);
				}
				btNext.setEnabled(true);
			}
		}
		callback = new MyResultCallback();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume; the ID number passes through StringUtil.coverIdentityCardNo
		// before it is displayed.
		tvUserName.setText(appContext.getPersonMember().memberName);
		tvPersonId.setText(StringUtil.coverIdentityCardNo(appContext
				.getPersonMember().certNo));
	}

	// 绑定银行卡
	void addBankCard() {
		JSONObject json = service.addBankCard(bankcardinfo.bankcardNo, bankCode);
		String toDo = "/member/bindBankCard.do";
		MutiTask task = new MutiTask(this, callback);
		task.execute(0, toDo, json, null, null);
	}

	// 解除绑卡
	void delBankCard() {
		JSONArray idAr = new JSONArray();
		// The request takes an array of numeric ids, so the card's string id is parsed to long;
		// this screen always sends a single card.
		idAr.put(Long.parseLong(bankcardinfo.id));
		JSONObject json = service.delBankCard(idAr);
		String toDo = "/member/deleteBankCard.do";
		MutiTask task = new MutiTask(this, callback);
		// Task id 1 marks the reply as a delete for the callback.
		task.execute(1, toDo, json, null, null);
	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void btNext() {
		// Without a bankcardinfo extra there is nothing to bind or delete.
		if (bankcardinfo == null) {
			ViewUtil.showShortToast(BankCardDetailActivity.this, "卡信息有误");
		} else {
			// Blocks repeated taps until the callback re-enables it, which it does on success,
			// failure and network error alike.
			btNext.setClickable(false);
			showProgress();
			if (comeFrom.equals("addition")) {
				addBankCard();
			} else if (comeFrom.equals("delete")) {
				delBankCard();
			}
		}

	}

	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			btNext.setClickable(true);
			if (result != null) {
				ACLogOut.LogV(result);

				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// After a delete succeeds, the dialog is shown and control falls through
						// to finish() below.
						if (taskId == 1) {
							showResultDialog("", "", "删除成功!", "", null);
						} else if (taskId == 0) {
							// A JSON null returnObject ends the handling without finishing the
							// screen.
							if (obj.get("returnObject").equals(null)) {
								return;
							}
							JSONObject returnObj = obj.getJSONObject("returnObject");
							if (comeFrom.equals("addition")) {
								// The shown number is stripped of spaces and the server's new id
								// is stored, so the card passed to recharge matches the bound
								// record.
								bankcardinfo.bankcardNo = tvBankCardNo
										.getText().toString().replace(" ", "");
								bankcardinfo.id = returnObj
										.getString("id");
								// Cashier reads this on resume to fetch its card list again
								SharedPreferencesUtil.saveData(BankCardDetailActivity.this, "bankCode" + appContext.getPersonMember().memberNo, bankCode);
								showChoosetDialog("", "添加成功！", "返回", "给账户充值",
										new ChooseDialogFragment.DialogClickListener() {
											@Override
											public void doPositiveClick(
													ChooseDialogFragment fragment) {
												finish();
												Intent intent = new Intent(
														BankCardDetailActivity.this,
														AccountRechargeActivity_.class);
												intent.putExtra(
														"bankcardinfo",
														bankcardinfo);

												fragment.startActivity(intent);
											}

											@Override
											public void doNegativeClick(
													ChooseDialogFragment fragment) {
												AppManager.removeActivity(2, null);
											}
										});
								// Returning here keeps the screen open until the user picks a
								// dialog button; other successful replies reach finish() below.
								return;
							}
						}
						finish();
					} else {
						// A failed bind or delete shows the server's code and message and leaves
						// the screen open, so the user can tap the button again.
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "", null);
					}

				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(BankCardDetailActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(BankCardDetailActivity.this,
						getString(R.string.http_exception));
			}
		}
	}

}
