/*
 * Shows the signed-in member's account screen: photo, name, masked phone, balance and bank-card
 * count, plus rows that open other screens. AndroidAnnotations inflates the layout and binds each
 * @ViewById field and @Click method to the view with the matching id. Each resume runs initView,
 * then, for a signed-in member, sends a personAccount request whose JSON reply MyResultCallback
 * turns into the balance and card labels. The row handlers send signed-out users to login, and
 * recharge and transfer also require real-name authentication.
 */
package com.elmera.payment.jupack.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.elmera.payment.jupack.AppContext;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.activity.AddressActivity;
import com.elmera.payment.jupack.activity.BankCardActivity_;
import com.elmera.payment.jupack.activity.FutongCardActivity_;
import com.elmera.payment.jupack.activity.LoginActivity_;
import com.elmera.payment.jupack.activity.MessageActivity_;
import com.elmera.payment.jupack.activity.MyOrderActivity;
import com.elmera.payment.jupack.activity.PasswordManageActivity_;
import com.elmera.payment.jupack.activity.PaymentLimitActivity_;
import com.elmera.payment.jupack.activity.RealNameAuthActivity_;
import com.elmera.payment.jupack.activity.SettingActivity_;
import com.elmera.payment.jupack.activity.TransferActivity_;
import com.elmera.payment.jupack.activity.UserAssetActivity_;
import com.elmera.payment.jupack.activity.UserInfoActivity_;
import com.elmera.payment.jupack.activity.UserPhotoActivity_;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.MobileService;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.net.child.newpay.BankCardInfo;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;
import com.elmera.payment.jupack.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment(R.layout.fragment_account)
public class AccountFragment extends Fragment {
	
	
	
	@ViewById
	TextView tvTitle;
	@ViewById
	ImageView ivRight;
	
	@ViewById
	CircleImageView header_photo;
	@ViewById
	TextView tvAccountAmount,tvUserName;
	@ViewById
	TextView tvMobileNo;
	@ViewById
	TextView tvBankCardNum,tvFutongCardNum;
	@ViewById
	LinearLayout relUserInfo,relUserAsset, relPwdManger;
	
	@ViewById
	LinearLayout relBankCard,btLogout;
	@ViewById
	LinearLayout relRecharge,relTransfer,relMessage;
	
	@ViewById
	LinearLayout relPaymentLimit;
	@ViewById
	LinearLayout user_address;
	
	@ViewById
	LinearLayout user_order;
	
	/**
	 * service, callback and appContext are only assigned in initView, so personalAccount and every
	 * click handler depend on onResume having run first.
	 */
	MobileService service;
	MyResultCallback callback;
	AppContext appContext;
	/**
	 * Balance text from the last successful task-0 reply; it is null until one arrives and is
	 * passed as is to the asset screen.
	 */
	String amount;

	long fumi ;
	/**
	 * Runs on every resume, as HomeFragment's initView does, once the views are bound. The photo, name,
	 * phone and logout row are filled when a member is stored, and put back to the signed-out state
	 * (with the balance and card count) when none is. This is the only place btLogout is made visible.
	 */
	void initView() {

		tvTitle.setText(getString(R.string.user));
	
		appContext = (AppContext) getActivity().getApplication();
		service = MobileService.getInstance(getActivity());
		callback = new MyResultCallback();

		if (appContext.getPersonMember() != null) {
			
			// The photo URL is the url_debug string resource, then the headImage.do path, then the
			// query text that MobileService.getContent builds from the member number.
			String photoUrl = getString(R.string.url_debug);
			photoUrl +="/member/headImage.do?";
			photoUrl += new MobileService(getActivity()).getContent(appContext.getPersonMember().memberNo);
			
			// Picasso shows the head placeholder drawable while the image is loading.
			Picasso picasso= Picasso.with(getActivity());
			picasso.load(photoUrl)
					.placeholder(R.drawable.home_ic_head)
					.into(header_photo);
			


			btLogout.setVisibility(View.VISIBLE);
			// An empty memberName shows the label 未实名认证 (not real-name verified) instead of a
			// blank name.
			tvUserName.setText(appContext.getPersonMember().memberName.isEmpty()?"未实名认证":appContext.getPersonMember().memberName);
			tvMobileNo.setText(StringUtil.coverMobileNo(appContext.getPersonMember().mobile));
		} else {
			// These views keep their old text across resumes, so after a logout the previous
			// member's photo, name and numbers must be cleared here.
			header_photo.setImageDrawable(null);
			btLogout.setVisibility(View.GONE);
			tvUserName.setText("登录/注册");
			tvMobileNo.setText("");
			tvAccountAmount.setText("");
			tvBankCardNum.setText("");
		}
	}


	
	/**
	 * Shows the member stored now (one may have logged in or out on another screen) and refreshes
	 * the balance on every resume, but only when signed in.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initView();
		if (appContext.getPersonMember()!= null) {
			
			personalAccount();
		}
	
	}

	/**
	 * Sends the request as task id 0 to personAccount.do with the body from
	 * service.personalAccount; the reply reaches callback.resultOperate, where id 0 selects the
	 * object-shaped parse.
	 */
	void personalAccount() {
		JSONObject json = service.personalAccount();
		String toDo = "/member/personAccount.do";
		MutiTask task = new MutiTask(getActivity(), callback);
		task.execute(0, toDo, json, null, null);
	}
	
	/**
	 * Counts cards by letting Gson turn the array into BankCardInfo objects: an array of three
	 * card objects returns 3, and [] returns 0.
	 */
	public int addData(JSONArray di) {
		Gson gson = new Gson();
		List<BankCardInfo> data = gson.fromJson(di.toString(),new TypeToken<ArrayList<BankCardInfo>>() {}.getType());
		return data.size();
	}

	private class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			ACLogOut.LogV(result);
			// A reply can arrive after the fragment is detached, when getString would throw and
			// getActivity is null, so the result is dropped.
			if (!isAdded()) {
				return;
			}
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					// A missing result, errorCode or errorMessage key throws JSONException, which
					// the catch below turns into the json_exception toast.
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// JSONObject.NULL equals null, so a JSON null returnObject skips the
						// update, while a missing key throws.
						if (!obj.get("returnObject").equals(null)) {
							if (taskId == 0) {
								JSONObject returnObj = obj.getJSONObject("returnObject");
								amount = StringUtil.divide100(returnObj.getLong("accountAmount"));

								tvAccountAmount.setText("￥"+ amount);
								tvBankCardNum.setText((returnObj.getLong("bankCardCount")) + " 张");
								
							}else{
								    // Any other task id expects returnObject to be an array of
								    // cards and shows its length as the card count.
								    JSONArray returnArray = obj.getJSONArray("returnObject");
									tvBankCardNum.setText(addData(returnArray) + " 张");
									

							}
							
							
						}
					} else {
						String errorCode = obj.getString("errorCode");
						String errorMessage = obj.getString("errorMessage");
						ViewUtil.showResultDialog(getActivity() , errorCode, "",errorMessage, "", null);
						

					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(getActivity(),
							getString(R.string.json_exception));
				}
			} else {
				// A null result is treated as a network failure.
				ViewUtil.showShortToast(getActivity(),
						getString(R.string.http_exception));
			}
		}
	}
	
	@Click
	void ivRight(){
		this.startActivity(new Intent(getActivity(), SettingActivity_.class));
	}
	/**
	 * Each row handler from here on opens login while no member is stored and its own screen
	 * otherwise.
	 */
	@Click
	void relUserInfo(){
		if (appContext.getPersonMember() == null) {
			this.startActivity(new Intent(getActivity(),LoginActivity_.class));
		} else {
			Intent intent = new Intent(getActivity(), UserInfoActivity_.class);
			this.startActivity(intent);
		}
	
		
	}

	@Click
	void relUserAsset(){
		if (appContext.getPersonMember() == null) {
			this.startActivity(new Intent(getActivity(),LoginActivity_.class));
		} else {
			Intent intent = new Intent(getActivity(), UserAssetActivity_.class);
			// amount is still null if the balance reply has not arrived yet.
			intent.putExtra("amount", amount);
			intent.putExtra("fumi", this.fumi);
			this.startActivity(intent);
		}
	}
	
	@Click
	void relFutongCard(){
		
		if (appContext.getPersonMember() == null) {
			this.startActivity(new Intent(getActivity(),LoginActivity_.class));
		} else {
			Intent intent = new Intent(getActivity(), FutongCardActivity_.class);
			this.startActivity(intent);
		}
	
	}
	
	@Click
	void relBankCard(){
		if (appContext.getPersonMember() == null) {
			this.startActivity(new Intent(getActivity(),LoginActivity_.class));
		} else {
			Intent intent = new Intent(getActivity(), BankCardActivity_.class);
			// relBankCard and relRecharge open the same BankCardActivity_ and differ only in the
			// comeFrom extra, "bankcard" here and "recharge" there.
			intent.putExtra("comeFrom", "bankcard");
			this.startActivity(intent);
		}
	}
	
	@Click
	void relPaymentLimit(){
		if (appContext.getPersonMember() == null) {
			this.startActivity(new Intent(getActivity(),LoginActivity_.class));
		} else {
			this.startActivity(new Intent(getActivity(), PaymentLimitActivity_.class));
		}
	}
	@Click
	void relPwdManger(){
		if (appContext.getPersonMember() == null) {
			this.startActivity(new Intent(getActivity(),LoginActivity_.class));
		} else {
			this.startActivity(new Intent(getActivity(), PasswordManageActivity_.class));
		}
	
	}
	@Click
	void btLogout(){
		// Without a member the button only closes the host activity; initView keeps it hidden in
		// that state.
		if (appContext.getPersonMember() == null) {
			getActivity().finish();
		} else {
			// The member is removed before login opens, so coming back shows the signed-out state
			// on the next resume; the extra comeFrom "logout" marks this entry.
			appContext.removeMemberInfo();
			btLogout.setVisibility(View.GONE);
			Intent i = new Intent(getActivity(),LoginActivity_.class);
			i.putExtra("comeFrom", "logout");
			this.startActivity(i);
		}
		
	}
	@Click
	void relRecharge(){
		if (appContext.getPersonMember() == null) {
			this.startActivity(new Intent(getActivity(),LoginActivity_.class));
		} else {

			// Recharge requires real-name authentication; without it a dialog offers to start it
			// and nothing else opens.
			if(!appContext.getPersonMember().nameAuthentication){
				goRealNameAuth();
				return;
			}
			Intent i = new Intent(getActivity(), BankCardActivity_.class);
			i.putExtra("comeFrom", "recharge");
			this.startActivity(i);
		}

	}
	@Click
	void relMessage(){
		if (appContext.getPersonMember() == null) {
			this.startActivity(new Intent(getActivity(),LoginActivity_.class));
		} else {
			this.startActivity(new Intent(getActivity(), MessageActivity_.class));
		}
	}
	@Click
	void relTransfer(){
		if (appContext.getPersonMember() == null) {
			this.startActivity(new Intent(getActivity(),LoginActivity_.class));
		} else {
			if (!appContext.getPersonMember().nameAuthentication) {
				goRealNameAuth();
				return;
			}
			this.startActivity(new Intent(getActivity(), TransferActivity_.class));
		}

		
	}
	/**
	 * Two-button dialog with the realname_hint text: the positive button opens
	 * RealNameAuthActivity_ and then dismisses, and the negative button only dismisses.
	 */
	void goRealNameAuth() {
		ViewUtil.showChoosetDialog(getActivity(),
				"", getString(R.string.realname_hint), "", getString(R.string.home_goauth),
				new ChooseDialogFragment.DialogClickListener() {

					@Override
					public void doPositiveClick(ChooseDialogFragment dialog) {
						startActivity(new Intent(getActivity(),RealNameAuthActivity_.class));
						dialog.dismiss();
					}

					@Override
					public void doNegativeClick(ChooseDialogFragment dialog) {
						dialog.dismiss();
					}
				});
	}

	@Click
	void header_photo(){
		if (appContext.getPersonMember() == null) {
			this.startActivity(new Intent(getActivity(),LoginActivity_.class));
		} else {
			this.startActivity(new Intent(getActivity(), UserPhotoActivity_.class));
		}
	
	}
	@Click
	void user_order(){
		if (appContext.getPersonMember() == null) {
			this.startActivity(new Intent(getActivity(),LoginActivity_.class));
		} else {
			// MyOrderActivity and AddressActivity are started by their own class names, not by an
			// underscore-suffixed class as the other rows are.
			this.startActivity(new Intent(getActivity(), MyOrderActivity.class));
		}
	
	}
	@Click
	void user_address(){
		if (appContext.getPersonMember() == null) {
			this.startActivity(new Intent(getActivity(),LoginActivity_.class));
		} else {
			this.startActivity(new Intent(getActivity(), AddressActivity.class));
		}
	
	}
	Map<String, Bitmap> bitMap = new HashMap<String, Bitmap>();
	
	
}
