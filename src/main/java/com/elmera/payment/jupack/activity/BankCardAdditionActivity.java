/*
 * Collects a new card number and its bank, then hands both to the confirmation screen. iniView
 * requests the supported banks. The callback turns the returned code-to-name object into two
 * parallel lists and fills the wheel, whose selection updates selectBankName and
 * selectBankCodeIndex. btNext is enabled once at least 16 characters are typed; it builds a
 * BankCardInfo, adds the chosen bank code and opens BankCardDetailActivity in its addition mode.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.net.child.newpay.BankCardInfo;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ClearEditText;
import com.elmera.payment.jupack.widget.WheelView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_bankcard_addition)
public class BankCardAdditionActivity extends BaseActivity {
	@ViewById
	ImageView ivBack;

	@ViewById
	RelativeLayout layout_BankwheelView;
	@ViewById
	TextView tvTitle, tvUserNo, bank_detail, bandName,select_OK;
	@ViewById
	LinearLayout linearlayoutSelectBank;
	@ViewById
	Button btNext;

	@ViewById
	ClearEditText etCardNo;
	/**
	 * Shown as the picker hint in bank_detail and as the toast when no bank list has arrived.
	 */
	public final String BANK_INTRUDUCES="请选择银行";
	private String  selectBankName;
	@ViewById
	WheelView wheelView;
	/**
	 * Filled in the same loop as bankCodeList, so index i of each list refers to the same bank.
	 */
	List<String> bankNameList;
	List<String> bankCodeList;
	/**
	 * Treated as 1-based, because btNext reads bankCodeList at this value minus 1; it starts at 1
	 * to match the first bank, which the callback preselects.
	 */
	private int selectBankCodeIndex = 1;

	@AfterViews
	void iniView() {
		tvTitle.setText(getString(R.string.bankcard_addtion));
		ivBack.setVisibility(View.VISIBLE);
		bank_detail.setText(BANK_INTRUDUCES);
		showProgress();
		findSupportBank();
		// 银行卡号输入样式
		etCardNo.setEditStyle(ClearEditText.MULTIBANKSTYLE);
		tvUserNo.setText(appContext.getPersonMember().memberName);
		wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				selectBankName = item;
				bandName.setText(selectBankName);
				// The wheel's index is stored unchanged and btNext subtracts 1, so a reported
				// index of 3 reads bankCodeList.get(2).
				selectBankCodeIndex = selectedIndex;
			}
		});
	}

	// 支持查询银行
	void findSupportBank() {
		JSONObject json = service.findSupportBank();
		String toDo = "/member/supportBank.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, toDo, json, null, null);
	}

	@Click
	void ivBack() {
		finish();
	}
	
	@TextChange
	void etCardNo(){
		String cardNo=etCardNo.getValue();
		// 15 characters keeps Next disabled, while 16 or more enables it; no other card-number
		// check happens in this class.
		if(cardNo.length()<16){
			btNext.setEnabled(false);
		}else {
			btNext.setEnabled(true);
		}
	}
	@Click
	void select_OK(){
		layout_BankwheelView.setVisibility(View.GONE);
	}
	
	@Click
	void btNext() {
		// No bank to pick while the supported banks have not come (or came empty).
		if (bankCodeList == null || bankCodeList.isEmpty()) {
			ViewUtil.showShortToast(this, BANK_INTRUDUCES);
			return;
		}
		Intent intent = new Intent(this, BankCardDetailActivity_.class);
		Bundle bundle = new Bundle();
		BankCardInfo bankcardinfo = new BankCardInfo();
		// The typed number travels in the BankCardInfo, while the bank code goes separately in the
		// bundle because BankCardDetailActivity sends it with the bind request.
		bankcardinfo.bankcardNo = etCardNo.getValue();
		bankcardinfo.bankName = selectBankName;
		// "addition" switches BankCardDetailActivity to its confirm-and-bind mode.
		bundle.putString("comeFrom", "addition");
	 	bundle.putString("bankCode", bankCodeList
									.get(selectBankCodeIndex - 1));
		bundle.putSerializable("bankcardinfo", bankcardinfo);
		intent.putExtras(bundle);

		System.out.println(selectBankName + "|"
				+ bankCodeList.get(selectBankCodeIndex - 1));
		startActivity(intent);
	}

	@Click
	void linearlayoutSelectBank() {
		// Toggles the bank picker panel; reopening it also resets the hint text.
		if (layout_BankwheelView.getVisibility() == View.VISIBLE) {
			layout_BankwheelView.setVisibility(View.GONE);
		} else {
			bank_detail.setText(BANK_INTRUDUCES);
			layout_BankwheelView.setVisibility(View.VISIBLE);
		}
	}

	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			ACLogOut.LogV(BankCardActivity.class.getSimpleName() + result);
			stopProgress();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if (!obj.get("returnObject").equals(null)) {
							JSONObject returnObj = obj.getJSONObject("returnObject");
							// 键为银行代码，值为银行名称
							String support_Bank_Code;
							String support_Bank_Name;
							// Fresh lists on each reply, so a repeated request replaces the banks
							// instead of appending to them.
							bankNameList = new ArrayList<String>();
							bankCodeList = new ArrayList<String>();
							// Both lists follow the key iteration order of the returned object,
							// which keeps their positions paired.
							Iterator<String> iterator = returnObj.keys();
							while (iterator.hasNext()) {
								support_Bank_Code = iterator.next();
								bankCodeList.add(support_Bank_Code);
								support_Bank_Name = returnObj.getString(support_Bank_Code);
								bankNameList.add(support_Bank_Name);
							}
							wheelView.setItems(bankNameList);
							// An empty object leaves no bank to show; btNext() then asks for one.
							if (!bankNameList.isEmpty()) {
								selectBankName = bankNameList.get(0);
								bandName.setText(selectBankName);
							}
						}
					} else {
						// On a failed result, the server's code and message are shown and the bank
						// lists stay unset, so btNext keeps asking for a bank.
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(BankCardAdditionActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(BankCardAdditionActivity.this,
						getString(R.string.http_exception));
			}
		}
	}
}
