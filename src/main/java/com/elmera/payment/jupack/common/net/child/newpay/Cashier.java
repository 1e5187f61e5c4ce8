/*
 * Runs a cashier flow in two bottom pop-up windows: a cashier sheet showing order info, amount and
 * the chosen pay way, and a pay-way picker that lists the account balance and the bound debit and
 * credit cards. goCashier posts the order to the server, and MyResultCallback fills the order
 * fields and card lists from the reply, then opens the cashier sheet. The chosen pay way and card
 * are saved in SharedPreferences under keys ending in the member number, so later openings restore
 * them. Next either shows a PayConfirmFragment for balance payment or posts confirmByBank, whose
 * reply opens PayActivity_ with a built form string. The two open flags let onResume reopen
 * windows that onPause dismissed.
 */
package com.elmera.payment.jupack.common.net.child.newpay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.jupack.AppContext;
import com.elmera.payment.jupack.AppManager;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.activity.BankCardAdditionActivity_;
import com.elmera.payment.jupack.activity.BaseActivity;
import com.elmera.payment.jupack.activity.LoginActivity_;
import com.elmera.payment.jupack.activity.PayActivity_;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.net.child.SharedPreferencesUtil;
import com.elmera.payment.jupack.common.util.ScreenUtils;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.PayInfo;
import com.elmera.payment.jupack.widget.PayConfirmFragment;
import com.elmera.payment.jupack.widget.ResultDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cashier extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	ListView listView;
	TextView tv_pay_way, tv_order_info, tv_pay_amount;
	PopupWindow cashierWindow, payWayWindow;
	/**
	 * Stays true after onPause dismisses the window, so onResume knows to rebuild it; only the
	 * close buttons and a finished choice set it back to false.
	 */
	boolean payWayIsOpen;
	boolean cashierIsOpen;
	BankCardPayAdapter bankCardPayAdapter;
	JSONArray creditCardList;
	JSONArray debitCardList;
	/**
	 * Cards shown in the picker, debit first then credit; rebuilt on every openPayWay, and
	 * onItemClick indexes it by list position.
	 */
	List<BankCardPayInfo> infoList;
	List<BankCardPayInfo> info;

	String orderInfo;
	String orderType;
	String tradeAmt;
	String accountBalance;
	String payWay;
	/**
	 * Only ever set to true in the code shown, once a reply carries a non-null card list whose
	 * matching flag is true.
	 */
	boolean haveBankCard;
	boolean btNextEnable;
	// 信用卡或储蓄卡
	String cardType;
	/**
	 * Card details restored from SharedPreferences in openCashier or set by onItemClick;
	 * memberCardId is what Next sends to confirmByBank.
	 */
	String lastCardNo;
	String bankName;
	String memberCardId;
	String mobileNo;
	String orderNo;
	String businessNo;
	String receiverMobile, receiverNo, receiverName;
	/**
	 * Recreated on every onResume, so requests started after a resume report to the new instance.
	 */
	MyResultCallback callback;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	 @Override  
	    protected void onResume() {  
	        super.onResume();  
	        callback = new MyResultCallback();
			Log.v("onResume", "onResume");
	        // Since onPause removes this key, a non-empty value here means it was saved after this
	        // activity paused.
	        String addBindCode = (String) SharedPreferencesUtil.getData(Cashier.this, "bankCode"+appContext.getPersonMember().memberNo, "");
	        Log.v("onResume", "onResume2");
			if (addBindCode.isEmpty()) {
				//判断是从绑卡回来，还是从别的页面回来
				if (AppContext.openCashierStyle != null) {
					if (payWayIsOpen) {
						openPayWay();
					}
					if (cashierIsOpen) {
						openCashier();
					}
				} else {
					
					if (cashierIsOpen) {
						openCashier();
					}
					if (payWayIsOpen) {
						openPayWay();
					}
				}
				AppContext.openCashierStyle = null;
			} else {
				//从绑卡回来
				if (payWayIsOpen) {
					// After a card is bound the order is fetched again with the stored numbers, so
					// the reply reopens the cashier with the new card list; the receiver fields
					// keep their earlier values.
					goCashier(orderNo, businessNo);
				}
			}
	    }  
	protected void onPause() {
		super.onPause();
		if (appContext.getPersonMember().memberNo!=null) {
			// Clearing the key here is what lets onResume tell a return from card binding apart
			// from any other return.
			SharedPreferencesUtil.removeData(Cashier.this, "bankCode"+appContext.getPersonMember().memberNo);
		}
		
		if (cashierIsOpen) {
			// Windows are dismissed without clearing their flags, so onResume can show them again.
			cashierWindow.dismiss();
		}
		
		if (payWayIsOpen) {
			payWayWindow.dismiss();
		}
		Log.v("onPause", "onPause");
	}

	/**
	 * Receiver details are kept in fields because the balance path of Next copies them into the
	 * PayInfo.
	 */
	public void goCashier(String orderNo, String businessNo, String receiverMobile, String receiverNo, String receiverName){
		this.orderNo = orderNo;
		this.businessNo = businessNo;
		this.receiverMobile = receiverMobile;
		this.receiverNo = receiverNo;
		this.receiverName = receiverName;
		
		this.showProgress();
		JSONObject jsonObject = service.goCashier(orderNo, businessNo);
		String toDo = "/cashier/payment/goCashier.do";
		MutiTask task = new MutiTask(Cashier.this, callback);
		// Passes 1, the value MyResultCallback tests as taskId for the cashier reply.
		task.execute(1, toDo, jsonObject, null, null);
	}
	
	/**
	 * Same request without touching the receiver fields; onResume uses this form after card
	 * binding.
	 */
	public void goCashier(String orderNo, String businessNo){
		this.orderNo = orderNo;
		this.businessNo = businessNo;
		
		this.showProgress();
		JSONObject jsonObject = service.goCashier(orderNo, businessNo);
		String toDo = "/cashier/payment/goCashier.do";
		MutiTask task = new MutiTask(Cashier.this, callback);
		task.execute(1, toDo, jsonObject, null, null);
	}
	
	void confirmByBank(String orderNo, String memberCardId) {
		JSONObject jsonObject = service.confirmByBank(orderNo, memberCardId);
		String toDo = "/cashier/payment/confirmByBank.do";
		MutiTask task = new MutiTask(Cashier.this, callback);
		// Passes 2, the value MyResultCallback tests for the bank-pay reply; unlike goCashier it
		// shows no progress.
		task.execute(2, toDo, jsonObject, null, null);
	}

	/**
	 * 把银行卡数据加入List
	 * @param jsonarray
	 */
	void addData(JSONArray jsonarray) {
		
		Gson gson = new Gson();
		// The info field is overwritten on each call, and infoList must already exist, which
		// openPayWay ensures before calling.
		info = gson.fromJson(jsonarray.toString(), new TypeToken<ArrayList<BankCardPayInfo>>(){}.getType());
		infoList.addAll(info);
	}

	/**
	 * 收银台的页面
	 */
	public void openCashier() {
		// Set first so onPause and onResume treat the sheet as open even while it is being built.
		cashierIsOpen = true;

		View contentView = getLayoutInflater().inflate(
				R.layout.cashier_popwindow, null, false);
		int ScreenHieght = ScreenUtils.getScreenHeight(Cashier.this);
		// Height is 60% of the screen, e.g. 1920 px gives 1152 px; the true argument makes the
		// window focusable.
		cashierWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				ScreenHieght * 6 / 10, true);

		cashierWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		cashierWindow.showAtLocation((View) findViewById(R.id.btOpenCashier),
				Gravity.BOTTOM, 0, 0);

		// 各支付方式按钮
		RelativeLayout rl_pay_way = (RelativeLayout) contentView
				.findViewById(R.id.rl_pay_way);
		rl_pay_way.setOnClickListener(this);

		ImageButton ib_close_cashier = (ImageButton) contentView
				.findViewById(R.id.ib_close_cashier);
		ib_close_cashier.setOnClickListener(this);

		tv_pay_way = (TextView) contentView.findViewById(R.id.tv_pay_way);
		Button btNext = (Button) contentView.findViewById(R.id.btNext);
		btNext.setOnClickListener(this);
		tv_order_info = (TextView) contentView.findViewById(R.id.tv_order_info);
		tv_pay_amount = (TextView) contentView
				.findViewById(R.id.tv_pay_amount);
		

		// orderType comes from the goCashier reply, so this method must run only after that reply;
		// other order types keep the layout's default text.
		if (orderType.equals("PAYMENT")) {
			tv_order_info.setText(orderInfo);
		}
		if (orderType.equals("TRANSFER")) {
			tv_order_info.setText("转账");
		}
		
		tv_pay_amount.setText(tradeAmt);

		payWay = (String) SharedPreferencesUtil.getData(Cashier.this, "payWay"+appContext.getPersonMember().memberNo, "");
		
		// Balance is used when nothing is saved, balance was saved, or no card is bound, even if a
		// card choice was saved earlier.
		if (payWay.isEmpty() || payWay.equals("balance") ||haveBankCard == false) {
			// 默认是余额支付，或者没有绑定过银行卡的

			if (StringUtil.isGreatThan(tradeAmt, accountBalance)) {
				tv_pay_way.setText("余额不足，请选择其他支付方式");
			} else {
				tv_pay_way.setText("账户余额");
			}

		} else {
			// 非余额支付
			cardType = (String) SharedPreferencesUtil.getData(Cashier.this, "cardType"+appContext.getPersonMember().memberNo, "");
			lastCardNo = (String) SharedPreferencesUtil.getData(Cashier.this, "lastCardNo"+appContext.getPersonMember().memberNo, "");
			bankName = (String) SharedPreferencesUtil.getData(Cashier.this, "bankName"+appContext.getPersonMember().memberNo, "");
			memberCardId = (String) SharedPreferencesUtil.getData(Cashier.this, "memberCardId"+appContext.getPersonMember().memberNo, "");
			

			// 显示绑定过的卡
			if (cardType.equals("DEBIT")) {
				tv_pay_way.setText(bankName + "储蓄卡" + " (尾号：" + lastCardNo + ")");
			}
			if (cardType.equals("CREDIT")) {
				tv_pay_way.setText(bankName + "信用卡" + " (尾号：" + lastCardNo + ")");
			}
		}
	}

	/**
	 * 支付方式
	 */
	public void openPayWay() {
		payWayIsOpen = true;

		View contentView = getLayoutInflater().inflate(
				R.layout.cashier_pay_way_popwindow, null, false);
		int ScreenHieght = ScreenUtils.getScreenHeight(Cashier.this);

		payWayWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				ScreenHieght * 6 / 10, true);

		payWayWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		payWayWindow.showAtLocation((View) findViewById(R.id.btOpenCashier),
				Gravity.BOTTOM, 0, 0);

		// 帐户余额
		RelativeLayout rl_account = (RelativeLayout) contentView
				.findViewById(R.id.rl_account);
		rl_account.setOnClickListener(this);

		listView = (ListView) contentView.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		ImageButton ib_close = (ImageButton) contentView
				.findViewById(R.id.ib_close);
		ib_close.setOnClickListener(this);

		TextView tv_account = (TextView) contentView
				.findViewById(R.id.tv_account);
		tv_account.setOnClickListener(this);
		// 添加银行卡
		RelativeLayout add_bankcard = (RelativeLayout) contentView.findViewById(R.id.add_bankcard);
		add_bankcard.setOnClickListener(this);
		RelativeLayout rl_no_bankcard = (RelativeLayout) contentView.findViewById(R.id.rl_no_bankcard);
		
		tv_account.setText(accountBalance);

		// A fresh list and adapter are made on each opening, so cards from an earlier opening are
		// not kept.
		infoList = new ArrayList<BankCardPayInfo>();
		bankCardPayAdapter = new BankCardPayAdapter(Cashier.this);

		listView.setAdapter(bankCardPayAdapter);

		infoList.clear();
		if (debitCardList!=null) {
			addData(debitCardList);
		}
		if (creditCardList!=null) {
			addData(creditCardList);
		}
		// The adapter gets the same list instance that onItemClick reads, so positions match.
		bankCardPayAdapter.setData(infoList);
		
		//显示无绑定银行卡
		if (infoList.isEmpty()&&!haveBankCard) {
			//显示
			rl_no_bankcard.setVisibility(View.VISIBLE);
			add_bankcard.setVisibility(View.VISIBLE);
		} else{
			//隐藏
			rl_no_bankcard.setVisibility(View.GONE);
			add_bankcard.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.rl_pay_way:
			openPayWay();
			break;
		case R.id.ib_close_cashier:
			cashierWindow.dismiss();
			cashierIsOpen = false;
			break;
		case R.id.ib_close:
			payWayWindow.dismiss();
			payWayIsOpen = false;
			break;
		// 帐户余额
		case R.id.rl_account:
			// Saving balance makes the next openCashier and Next use balance payment.
			SharedPreferencesUtil.saveData(Cashier.this, "payWay"+appContext.getPersonMember().memberNo, "balance");
			if (StringUtil.isGreatThan(tradeAmt, accountBalance)) {
				tv_pay_way.setText("余额不足，请选择其他支付方式");
			} else {
				tv_pay_way.setText("账户余额");
			}
			payWayWindow.dismiss();
			payWayIsOpen = false;
			break;
		//添加新的银行卡	
		case R.id.add_bankcard:
			// Both windows close but their flags stay true, so on return onResume reopens them or
			// refetches the order; payWay is set to bankcard ahead of the new card.
			startActivity(new Intent(this, BankCardAdditionActivity_.class));
			//把上面两个窗口关掉
			payWayWindow.dismiss();
			cashierWindow.dismiss();
			SharedPreferencesUtil.saveData(Cashier.this, "payWay"+appContext.getPersonMember().memberNo, "bankcard");
			AppContext.lastDate = Calendar.getInstance().getTime();
			break;
		case R.id.btNext:

			// Re-read from SharedPreferences so a choice made in the picker or before a restart
			// applies.
			payWay = (String) SharedPreferencesUtil.getData(Cashier.this, "payWay"+appContext.getPersonMember().memberNo, "");
			
			// Unlike openCashier, this check ignores haveBankCard and looks only at the saved pay
			// way.
			if (payWay.isEmpty() || payWay.equals("balance") ) {
				
				if (StringUtil.isGreatThan(tradeAmt, accountBalance)) {
					showResultDialog("", "", "余额不足，请选择其他支付方式", "", null);
				} else {
					
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					PayConfirmFragment prev = null;
					Bundle bundle=null;
					if (orderType.equals("PAYMENT")) {//话费充值
						prev = PayConfirmFragment.newInstance("话费充值", null);
						bundle=new Bundle();
						bundle.putString("comeFrom", "mobileRecharge");
						
					}
					if (orderType.equals("TRANSFER")) {//转账
						prev = PayConfirmFragment.newInstance("转账", null);
						bundle=new Bundle();
						bundle.putString("comeFrom", "internaltransfer");
					}
					PayInfo info = new PayInfo();
					info.receiverName = receiverName;
					info.receiverMobile = receiverMobile;
					info.receiverNo = receiverNo;
					// tradeAmt is the already scaled string from the reply, parsed back to a float
					// for the confirm screen.
					info.payAmt = Float.parseFloat(tradeAmt);
					info.orderNo = orderNo;
					ACLogOut.LogV(info.toString());
					bundle.putSerializable("payinfo", info);
					prev.setArguments(bundle);
					prev.show(ft, "");
					ACLogOut.LogV(info.toString());
				}
				

			} else {
				// memberCardId is filled by openCashier or onItemClick; with no card chosen the
				// user is asked to bind one and no request is sent.
				if (memberCardId==null || memberCardId.isEmpty()) {
					showResultDialog("", "", "请先绑定银行卡", "", null);
					break;
				}
				confirmByBank(orderNo, memberCardId);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		// Picking a card updates the sheet label, the field used by Next, and every saved card
		// key, so the next openCashier shows this card.
		payWayWindow.dismiss();
		payWayIsOpen = false;
		if (infoList.get(position).cardType.equals("DEBIT")) {
			tv_pay_way.setText(infoList.get(position).bankName + "储蓄卡"
					+ " (尾号：" + infoList.get(position).lastCardNo + ")");
		}
		if (infoList.get(position).cardType.equals("CREDIT")) {
			tv_pay_way.setText(infoList.get(position).bankName
					+ "信用卡" + " (尾号：" + infoList.get(position).lastCardNo
					+ ")");
		}
		memberCardId = infoList.get(position).memberCardId;
		SharedPreferencesUtil.saveData(Cashier.this, "payWay"+appContext.getPersonMember().memberNo, "bankcard");
		SharedPreferencesUtil.saveData(Cashier.this, "memberCardId"+appContext.getPersonMember().memberNo, infoList.get(position).memberCardId);
		SharedPreferencesUtil.saveData(Cashier.this, "bankName"+appContext.getPersonMember().memberNo, infoList.get(position).bankName);
		SharedPreferencesUtil.saveData(Cashier.this, "lastCardNo"+appContext.getPersonMember().memberNo, infoList.get(position).lastCardNo);
		SharedPreferencesUtil.saveData(Cashier.this, "cardType"+appContext.getPersonMember().memberNo, infoList.get(position).cardType);
	}
	

	/**
	 * request回调的类
	 */
	private class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("result")) {
						// org.json's NULL equals null, so this skips replies whose returnObject is
						// a JSON null.
						if (!jsonObject.get("returnObject").equals(null)) {
							JSONObject returnObject = jsonObject
									.getJSONObject("returnObject");
							
							if (taskId==1) {
								//【1】跳到收银台
								orderInfo = returnObject.getString("tradeInfo");
								orderType = returnObject.getString("orderType");
								// Amounts arrive as long values and are scaled by
								// StringUtil.divide100 into the strings shown and compared.
								tradeAmt = StringUtil.divide100(returnObject.getLong("tradeAmt"));
								accountBalance = StringUtil.divide100(returnObject.getLong("accountBalance"));
								// A card list is kept only when it is present and its flag is
								// true; an earlier list is not cleared when a later reply lacks
								// one.
								if (!returnObject.isNull("debitCardList")) {// 储蓄卡
									if (returnObject.getBoolean("debitBool")) {
										haveBankCard = true;
										debitCardList = returnObject.getJSONArray("debitCardList");
									}

								}
								if (!returnObject.isNull("creditCardList")) {// 信用卡
									if (returnObject.getBoolean("creditBool")) {
										haveBankCard = true;
										creditCardList = returnObject
												.getJSONArray("creditCardList");
									}
								}
								// The sheet opens only after all fields are set, because
								// openCashier reads orderType, tradeAmt and the balance.
								openCashier();
								stopProgress();
							} else if (taskId==2) {
								// 【2】跳到支付页面
								String url = returnObject.getString("action");
								StringBuilder sb = new StringBuilder();
								JSONObject apiMap = returnObject.getJSONObject("apiMap");
								  // Builds key=value pairs joined by '&' in iterator order, e.g.
								  // keys a=1 and b=null give a=1&b=.
								  Iterator<?> it = apiMap.keys();
								  while (it.hasNext()) {
									String key = it.next().toString();
									// 若其值为JSONObject.NULL类型，则需要用空字符串代替
									String value = !apiMap.getString(key).equals("null")
											? apiMap.getString(key) : "";
									sb.append(key).append('=').append(value).append('&');
								}
								// Drops the trailing '&'; with an empty apiMap the length is 0,
								// substring throws, and the catch shows the JSON error toast.
								final String data = sb.substring(0, sb.length() - 1);
								Intent intent = new Intent(Cashier.this,
										PayActivity_.class);
								intent.putExtra("url", url);
								intent.putExtra("data", data);
								intent.putExtra("comeFrom", "mobileRecharge");
								startActivity(intent);
							}

						}
					} else {
						// 失败
						String errorInfo = jsonObject.getString("errorMessage");
						// Login timeout leads to the login screen only for the goCashier request;
						// for taskId 2 this code does nothing.
						if (jsonObject.getString("errorCode").equals("100011")) {
							// 登录超时
							if (taskId==1) {
								ViewUtil.showShortToast(Cashier.this, "登录超时，请重新登录！");
								Intent intent = new Intent(Cashier.this,
										LoginActivity_.class);
								startActivity(intent);
								finish();
							}
						} else {
							// 提示弹出的信息错误信息
							stopProgress();
							// Other server errors show the message, and the dialog button calls
							// AppManager.removeActivity.
							showResultDialog("", "", errorInfo, "确定",
									new ResultDialogFragment.DialogClickListener() {
										@Override
										public void doClick(
												ResultDialogFragment fragment) {
											AppManager.removeActivity(
													1, null);

										}
									});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(Cashier.this,
							getString(R.string.json_exception));
				}
			} else {
				// A null result is shown as a network error.
				ViewUtil.showShortToast(Cashier.this,
						getString(R.string.http_exception));
			}
		}
	}
}
