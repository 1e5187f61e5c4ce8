/*
 * Lists the cards a wallet balance can be moved into and turns a tapped card plus a typed pay
 * password into a changeCard call. onResume calls findCanChangeCard and shows the progress
 * indicator. Server replies reach MyResultCallback, which uses taskId to choose a branch. Task 0
 * fills the list, or offers to apply for a card when the list is empty. Task 1 confirms with a
 * toast and unwinds screens through AppManager. infoList is shared state: the callback and addData
 * write it, and WalletFillCardAdapter and the item-click handler read it by position.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.jupack.AppManager;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.util.MD5;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;
import com.elmera.payment.jupack.widget.PayPwdEditDialogFragment;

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

/**
 * 钱包卡填充页面
 * 
 */
@EActivity(R.layout.activity_wallet_fillcard)
public class WalletCardFillActivity extends BaseActivity{
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle,tvRight,tvHint;
	@ViewById
	ListView listView;
	/**
	 * balance is only used in the confirmation text; id is not read anywhere in this class.
	 */
	@Extra
	String id,balance;

	WalletFillCardAdapter adapter;
	/**
	 * Starts empty in iniView and is replaced, not refilled, by addData.
	 */
	List<String> infoList;

	@AfterViews
	void iniView() {
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("选择转入卡");
		infoList = new ArrayList<String>();
		adapter = new WalletFillCardAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		findCanChangeCard();
		showProgress();
	}

	/**
	 * 获取可变卡号
	 * 
	 */
	void findCanChangeCard() {
		ACLogOut.LogV("WalletCardFillActivity.findCanChangeCard()");
	}
	
	/**
	 * 钱包卡填充
	 * 
	 */
	void changeCard(String password,String changeCardNo) {
		ACLogOut.LogV("WalletCardFillActivity.changeCard()");
		// Reassigning the parameter leaves the caller's string unchanged; only this method's copy
		// holds the MD5.get32MD5Twince result.
		password = MD5.get32MD5Twince(password, "elmera");	
	}

	/**
	 * list添加数据
	 */
	void addData(JSONArray jsonArray){
		Gson gson = new Gson();
		// A new list is assigned to the field rather than appended to the old one. This works
		// because the adapter reads infoList on every getCount and getView call. A returned array
		// of two strings therefore gives getCount() == 2 after notifyDataSetChanged.
		infoList =gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<String>>() {}.getType());
		adapter.notifyDataSetChanged();
	}
	
	@Click
	void ivBack() {
		finish();
	}

	@ItemClick
	void listView(final int position){
		// The dialog text joins the balance extra and the tapped card number with a <br/> tag; the
		// position is captured final so both callbacks use the same row.
		showPayPwdEditDialog("请输入支付密码", "转入余额：¥" + balance + "元<br/>转入卡号：" + infoList.get(position),
				"", "", new PayPwdEditDialogFragment.DialogClickListener() {
					@Override
					public void doPositiveClick(PayPwdEditDialogFragment fragment) {
							fragment.dismiss();
							// Only an empty entry is rejected here; any non-empty text goes on to
							// changeCard with the same card number shown in the dialog.
							if(fragment.getText().length() == 0)
								showResultDialog("", "", "支付密码为六位数字！", "", null);
							else {
								changeCard(fragment.getText(),infoList.get(position));
								showProgress();
							}
					}

					@Override
					public void doNegativeClick(PayPwdEditDialogFragment fragment) {
							fragment.dismiss();
					}
				});
	}

	/**
	 * 填充卡adapter
	 * 
	 */
	class WalletFillCardAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The null check returns 0 rows if the list is read before iniView creates it.
			return infoList == null ? 0 : infoList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row index rather than the card string; callers wanting the card must
			// index infoList themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and recycled; the ViewHolder stored in the tag saves repeated
			// findViewById calls on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(WalletCardFillActivity.this).inflate(R.layout.listitem_walletcard, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.ivIcon = (ImageView) convertView
						.findViewById(R.id.ivIcon);
				viewHolder.tvCardType = (TextView) convertView
						.findViewById(R.id.tvCardType);
				viewHolder.tvDescribe = (TextView) convertView
						.findViewById(R.id.tvDescribe);
				convertView.setTag(viewHolder);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			//实名认证卡
				viewHolder.ivIcon
						.setImageResource(R.drawable.wallet_ic_authcard);
				viewHolder.tvCardType
						.setText("实名卡");
				// Every row gets the same icon and "实名卡" label; only this line varies per row,
				// formatting the card string through StringUtil.formatBankCardNo.
				viewHolder.tvDescribe.setText(StringUtil.formatBankCardNo(infoList.get(position)));
			return convertView;
		}

		class ViewHolder {
			ImageView ivIcon;
			TextView tvCardType;
			TextView tvDescribe;
		}
	}
	
	/**
	 * 网络请求回调
	 * 
	 */
	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// The spinner is stopped before any parsing, so it clears on success, failure and
			// exceptions alike.
			stopProgress();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// obj.get throws when the key is missing, which lands in the catch below.
						// In org.json, JSONObject.NULL.equals(null) is true, so an explicit JSON
						// null skips both task branches silently.
						if (!obj.get("returnObject").equals(null)) {
							if(taskId == 0){
								// The old rows are cleared first, so a reply with an empty array
								// leaves an empty list behind the dialog.
								infoList.clear();
								adapter.notifyDataSetChanged();
								JSONArray returnArray = obj.getJSONArray("returnObject");
								// Emptiness is detected by comparing the serialized array with
								// "[]".
								if(returnArray.toString().equals("[]")){
									showChoosetDialog("", "您还没有绑定其他的实名卡，无法完成余额转移。", "取消", "去申请实名卡", new ChooseDialogFragment.DialogClickListener() {
										@Override
										public void doPositiveClick(ChooseDialogFragment fragment) {
											fragment.dismiss();
											startActivity(new Intent(WalletCardFillActivity.this,WalletAuthAdditionActivity_.class));
											AppManager.removeActivity(3, null);
										}
										@Override
										public void doNegativeClick(ChooseDialogFragment fragment) {
											fragment.dismiss();
											finish();
										}
									});
								}else {
									addData(returnArray);
								}
							}else if(taskId == 1){	
									ViewUtil.showLongToast(WalletCardFillActivity.this, "申请已提交，待审核");
									AppManager.removeActivity(2, null);
							}
						}
					} else {
						// getString throws if either field is absent, so a malformed failure reply
						// shows the JSON-exception toast instead of the result dialog.
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(WalletCardFillActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(WalletCardFillActivity.this,
						getString(R.string.http_exception));
			}
		}
	}
}
