/*
 * Lists the member's bank cards for one of three flows chosen by the comeFrom extra: recharge and
 * withdraw ask for debit cards, while bankcard asks for all cards. Each onResume builds a fresh
 * adapter, starts the list request and sets the bind limit. MyResultCallback parses the reply into
 * infoList, and addData compares that list with the limit to enable or disable the add-card
 * footer. Tapping a row passes the card at that position to the next screen for the flow.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.net.child.newpay.BankCardAdapter;
import com.elmera.payment.jupack.common.net.child.newpay.BankCardInfo;
import com.elmera.payment.jupack.common.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_bankcard)
public class BankCardActivity extends BaseActivity {
	@ViewById
	ImageView ivBack;

	@ViewById
	TextView tvTitle, tvHint;

	@ViewById
	ListView listView;

	@ViewById
	LinearLayout layoutbank_add;// 底部添加银行卡
	/**
	 * Required; iniView, onResume and listView all call equals on it, so it must be one of
	 * recharge, withdraw or bankcard and never null.
	 */
	@Extra
	String comeFrom;
	BankCardAdapter adapter;
	List<BankCardInfo> infoList;
	/**
	 * Set only by the recharge and withdraw flows, to DEBIT; it is the filter that
	 * findDebitOrCreditCards sends.
	 */
	String cardType;
	String identity;//实名用户，非实名用户
	/**
	 * Bind limit set by initData: the configured real-name limit for verified members, else 0,
	 * which makes addData disable the footer even for an empty list.
	 */
	int allowBindCardNum;

	@AfterViews
	void iniView() {
		ivBack.setVisibility(View.VISIBLE);
		if (comeFrom.equals("recharge")) {
			tvTitle.setText(getString(R.string.home_recharge));
			tvHint.setText("选择银行卡");
			cardType = "DEBIT";
		} else if (comeFrom.equals("withdraw")) {
			tvTitle.setText("我要转账");
			tvHint.setText("选择银行卡");
			cardType = "DEBIT";
		} else if (comeFrom.equals("bankcard")) {
			tvTitle.setText("我的银行卡");
			tvHint.setText("储蓄卡");
		}
		
		// Created once here and later cleared and refilled, never replaced, so the adapter and
		// listView read the same list object.
		infoList = new ArrayList<BankCardInfo>();
		showProgress();
		layoutbank_add.setEnabled(true);
	}

	void initData() {
		if (appContext.getPersonMember().nameAuthentication) {
			identity = "实名用户";
			allowBindCardNum=(int)appContext.params.getRealNameBindCardLimit();
		} else {
			identity = "非实名用户";
			allowBindCardNum=0;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new adapter on every resume, so coming back from the add or delete screens reloads the
		// rows from the server.
		adapter = new BankCardAdapter(this);
		listView.setAdapter(adapter);
		if (comeFrom.equals("recharge") || comeFrom.equals("withdraw")) {
			findDebitOrCreditCards();
		}else if (comeFrom.equals("bankcard")) {
			findBankCards();
		}
		initData();
	}

	// 获取借记卡列表
	void findDebitOrCreditCards() {
		JSONObject json = service.findDebitOrCreditCards(cardType);
		String toDo = "/member/bankCardList.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, toDo, json, null, null);
	}

	// 获取其它银行卡列表列表
	void findBankCards() {
		JSONObject json = service.findBankCards();
		String toDo = "/member/bankCardList.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, toDo, json, null, null);
	}

	void addData(JSONArray jsonArray) {
			Gson gson = new Gson();
			List<BankCardInfo> infos = gson.fromJson(jsonArray.toString(),
					new TypeToken<ArrayList<BankCardInfo>>() {
					}.getType());
			infoList.addAll(infos);
			// With a limit of 3, a reply holding 3 cards gives 3 >= 3 and disables the footer; a
			// reply with 2 cards leaves it enabled.
			if(infoList.size()>=allowBindCardNum){//达到绑卡上限后禁用底部view
				layoutbank_add.setEnabled(false);
			}else {
				layoutbank_add.setEnabled(true);
			}
	}

	@Click
	void ivBack() {
		finish();
	}

	@ItemClick
	void listView(int position) {
		Intent intent = new Intent();
		if (comeFrom.equals("recharge")) {
			intent.setClass(this, AccountRechargeActivity_.class);
		} else if (comeFrom.equals("bankcard")) {
			intent.putExtra("comeFrom", "delete");
			intent.setClass(this, BankCardDetailActivity_.class);
		} else if (comeFrom.equals("withdraw")) {
			intent.setClass(this, AccountWithdrawActivity_.class);
		}
			// position indexes infoList, which lines up with the rows because the callback hands
			// this same list to setData.
			intent.putExtra("bankcardinfo", infoList.get(position));		
		startActivity(intent);
	}

	@Click
	void btAddition() {
		startActivity(new Intent(this, BankCardAdditionActivity_.class));
	}

	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			ACLogOut.LogV(result);
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// org.json's NULL placeholder equals null, so a JSON null returnObject
						// leaves the current rows as they are; a missing key throws and ends in
						// the JSON-error toast.
						if (!obj.get("returnObject").equals(null)) {
							// Cleared before adding so that a repeated resume does not duplicate
							// cards.
							infoList.clear();
							JSONArray returnArray =
							             obj.getJSONArray("returnObject");
							addData(returnArray);
							adapter.setData(infoList);
						}
					} else {
						// On a failed result, the server's code and message go into the result
						// dialog and the list is left unchanged.
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(BankCardActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(BankCardActivity.this,
						getString(R.string.http_exception));
			}
		}
	}
}
