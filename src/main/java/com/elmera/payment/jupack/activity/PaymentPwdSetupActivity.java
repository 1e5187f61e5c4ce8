/*
 * Lets the user enter a payment password in a CellEditView and submits it for one of four flows
 * chosen by the comeFrom extra: registration, a mobile-number change, or a payment-password reset.
 * iniView sets the title for the flow, links the cell view to the hidden editText and the Next
 * button, and toggles the soft keyboard after 800 ms. btNext picks the request and blocks the
 * button, and MyResultCallback unblocks it and branches on the task id 0 to 3. After a successful
 * registration, dialogClick starts a login (task 1) and sets targetPage, which the login branch
 * reads to decide where to go next.
 */
package com.elmera.payment.jupack.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmera.payment.jupack.AppManager;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.SerializableUtil;
import com.elmera.payment.jupack.common.util.SharedPreferencesUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.LoginInfo;
import com.elmera.payment.jupack.widget.CellEditView;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;
import com.elmera.payment.jupack.widget.ResultDialogFragment;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_paymentpwd_setup)
public class PaymentPwdSetupActivity extends BaseActivity {

	@ViewById
	ImageView ivBack;

	@ViewById
	TextView tvRight;

	@ViewById
	TextView tvTitle;

	@ViewById
	EditText editText;

	@ViewById
	CellEditView etPaymentPwd;

	@ViewById
	CheckBox cbShowPwd;

	@ViewById
	Button btNext;

	/**
	 * Expected values are "registerGuide", "register", "mobileModify" and "findpaypwd"; for any
	 * other value the title is not changed and btNext shows progress but starts no request.
	 */
	@Extra
	String comeFrom;

	@Extra
	String mobileNo;

	@Extra
	String smsCode;

	@Extra
	String processCode;
	
	/**
	 * Sent both with the registration request and with the login that follows it.
	 */
	@Extra
	String loginPwd;
	
	/**
	 * Null until dialogClick sets it to "goauth" or "gohome"; only the task 1 branch of
	 * MyResultCallback reads it.
	 */
	String targetPage;

	@AfterViews
	void iniView() {
		ivBack.setVisibility(View.VISIBLE);
		// Only registerGuide gets a label on tvRight, though tvRight's click handler also acts for
		// register.
		if ("registerGuide".equals(comeFrom)) {
			tvTitle.setText("设置手机支付密码");
			tvRight.setText("跳过注册");
		} else if ("register".equals(comeFrom)) {
			tvTitle.setText("设置手机支付密码 3/3");
		} else if ("mobileModify".equals(comeFrom)) {
			tvTitle.setText("验证手机支付密码");
		}else if("findpaypwd".equals(comeFrom)){
			tvTitle.setText("重置手机支付密码");
		}
		// The typed digits go into editText, and etPaymentPwd.getText() is what every request
		// sends.
		etPaymentPwd.bindEditText(editText, btNext);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editText.findFocus();
		// The keyboard toggle runs 800 ms after the focus requests above, on the Timer's own
		// thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) etPaymentPwd
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				// Its one task done, the timer ends its thread.
				timer.cancel();
			}
		}, 800);
	}

	/**
	 * 注册
	 * 
	 * @param payPwd
	 */
	void personalRegister(String payPwd) {
		// Three empty strings fill the arguments between processCode and loginPwd; the request id
		// 0 is the registration branch in MyResultCallback.
		JSONObject json = service.personalRegister(mobileNo, smsCode,
				processCode, "", "", "", loginPwd,payPwd);
		String toDo = "/member/personRegister.do";

		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, toDo, json, null, null);
	}

	/**
	 * 登录
	 */
	void personalLogin() {
		// Uses the same mobileNo and loginPwd as registration, so no second password entry is
		// needed.
		JSONObject json = service.personalLogin(mobileNo, loginPwd);
		String toDo = "/login.do";
		
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(1, toDo, json, null, null);
	}

	void resetPayPwd(String newPwd) {

		// The mobile number comes from the stored person member, not from the mobileNo extra,
		// which this flow does not send.
		JSONObject json = service.resetPayPwd(
				appContext.getPersonMember().mobile,
				smsCode, processCode, newPwd);
		String toDo = "/member/resetPayPassword.do";

		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(2, toDo, json, null, null);
	}

	void updatePersonMobile(String payPsw) {
		// Sends the new mobileNo together with the entered payment password.
		JSONObject json = service.updatePersonMobile(mobileNo, payPsw);
		String toDo = "/member/updatePersonMobile.do";

		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(3, toDo, json, null, null);
	}

	@Click
	void ivBack() {
		// Only mobileModify and findpaypwd react here; the positive button only dismisses, and the
		// negative one calls AppManager.removeActivity with 4 for a name-authenticated member or 3
		// otherwise, with LoginActivity_ as the target.
		if ("mobileModify".equals(comeFrom)) {
			showChoosetDialog("", "取消手机账号的修改", "确定", "按错了",
					new ChooseDialogFragment.DialogClickListener() {
						@Override
						public void doPositiveClick(ChooseDialogFragment fragment) {
							fragment.dismiss();
						}

						@Override
						public void doNegativeClick(ChooseDialogFragment fragment) {
							if (appContext
									.getPersonMember().nameAuthentication) {
								AppManager.removeActivity(4, LoginActivity_.class);
							} else {
								AppManager.removeActivity(3, LoginActivity_.class);
							}

							fragment.dismiss();
						}

					});
		} else if("findpaypwd".equals(comeFrom)){
			// Same split as above, but with counts 3 or 2 and no target class.
			showChoosetDialog("", "放弃找回手机支付密码？", "确定", "按错了",
					new ChooseDialogFragment.DialogClickListener() {
						@Override
						public void doPositiveClick(ChooseDialogFragment fragment) {
							fragment.dismiss();
						}

						@Override
						public void doNegativeClick(ChooseDialogFragment fragment) {
							if (appContext
									.getPersonMember().nameAuthentication) {
								AppManager.removeActivity(3, null);
							} else {
								AppManager.removeActivity(2, null);
							}
							fragment.dismiss();
						}

					});
		}

	}

	@Click
	void tvRight() {
		// Does nothing outside the two register flows; the system back key reaches mobileModify
		// and findpaypwd through ivBack.
		if ("registerGuide".equals(comeFrom) || "register".equals(comeFrom)) {
			// The positive button calls removeActivity(4, null); the negative one only dismisses.
			showChoosetDialog("终止注册提示", "注册还未完成，确定跳过该步骤？", "", "",
					new ChooseDialogFragment.DialogClickListener() {
						@Override
						public void doPositiveClick(ChooseDialogFragment fragment) {
							AppManager.removeActivity(4, null);
							fragment.dismiss();
						}

						@Override
						public void doNegativeClick(ChooseDialogFragment fragment) {							
							fragment.dismiss();
						}

					});
		}

	}

	@Override
	public void onBackPressed() {
		// Back is routed to the skip-registration dialog in the register flows and to ivBack's
		// dialogs in the others, rather than closing the screen.
		tvRight();
		// super.onBackPressed is never called, so for an unknown comeFrom the back key does
		// nothing.
		ivBack();
	}

	@Click
	void cbShowPwd() {
		if (cbShowPwd.isChecked()) {
			etPaymentPwd.setShowMode(true);
		} else {
			etPaymentPwd.setShowMode(false);
		}
	}

	@Click
	void btNext() {
		// Progress and the blocked button stay until MyResultCallback runs, which prevents a
		// second submission meanwhile.
		showProgress();
		btNext.setClickable(false);
		if ("registerGuide".equals(comeFrom) || "register".equals(comeFrom)) {
			// Registration and registerGuide take the same request; they differ only in title and
			// tvRight.
			personalRegister(etPaymentPwd.getText());
		} else if ("mobileModify".equals(comeFrom)) {
			updatePersonMobile(etPaymentPwd.getText());
		}else if("findpaypwd".equals(comeFrom)){
			resetPayPwd(etPaymentPwd.getText());
		}
	}

	/**
	 * Expects a JSON body with a boolean "result"; false shows "errorInfo", a parse error or
	 * missing key falls into the catch with a JSON toast, and a null body gets the HTTP toast.
	 */
	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// Reset first so that every outcome, including exceptions, leaves the button usable.
			stopProgress();
			btNext.setClickable(true);

			if (null != result) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if (taskId == 0) {
							// The two button choices here are handled by dialogClick, which turns
							// either one into a login.
							showChoosetDialog("", getString(R.string.register_success),
									getString(R.string.register_success_gohome),  getString(R.string.register_success_goauth), dialogClick);
							
						} else if (taskId == 1) {
							
							JSONObject returnObj = obj.getJSONObject("returnObject");
							Gson gson =new Gson();
							// The "returnObject" is mapped to LoginInfo by Gson, then serialized
							// to a string and saved under "logininfo".
							LoginInfo info=gson.fromJson(returnObj.toString(), LoginInfo.class);
							//用户登录成功，保存用户登录信息到本地
							SharedPreferencesUtil.saveData(PaymentPwdSetupActivity.this, "logininfo", SerializableUtil.obj2Str(info));
							// "gohome" unwinds with GestureSetupActivity_ as the target; "goauth"
							// unwinds four and then opens RealNameAuthActivity_.
							if(targetPage.equals("gohome")){
								AppManager.removeActivity(4, GestureSetupActivity_.class);
								
							}else if(targetPage.equals("goauth")){
								AppManager.removeActivity(4, null);
								startActivity(new Intent(PaymentPwdSetupActivity.this,RealNameAuthActivity_.class));
							}
							
						} else if (taskId == 2) {
							// The dialog shows the new password, read again from etPaymentPwd at
							// response time.
							showResultDialog("","重置支付密码完成，请牢记您的新密码！", "新的支付密码：" + etPaymentPwd.getText(), "",
									new ResultDialogFragment.DialogClickListener() {

										@Override
										public void doClick(
												ResultDialogFragment fragment) {
											if (appContext
													.getPersonMember().nameAuthentication) {
												AppManager.removeActivity(3, null);
											} else {
												AppManager.removeActivity(2, null);
											}

										}

									});
						} else if (taskId == 3) {
							// Unwinds with the same counts and target as the mobileModify cancel
							// dialog in ivBack.
							showResultDialog("", "", "更改成功！请使用新手机账号重新登录~", "",
									new ResultDialogFragment.DialogClickListener() {

										@Override
										public void doClick(
												ResultDialogFragment fragment) {
											if (appContext
													.getPersonMember().nameAuthentication) {
												AppManager.removeActivity(4, LoginActivity_.class);
											} else {
												AppManager.removeActivity(3, LoginActivity_.class);
											}
										}

									});
						}
					} else {
						String errorInfo = obj.getString("errorInfo");
						showResultDialog("", "", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(PaymentPwdSetupActivity.this, getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(PaymentPwdSetupActivity.this, getString(R.string.http_exception));
			}

		}

	}

	/**
	 * Both buttons log in; positive leads to real-name authentication ("goauth"), negative to the
	 * gesture setup ("gohome").
	 */
	ChooseDialogFragment.DialogClickListener dialogClick = new ChooseDialogFragment.DialogClickListener() {

		@Override
		public void doPositiveClick(ChooseDialogFragment fragment) {
			if (comeFrom.equals("registerGuide")||comeFrom.equals("register")) {
				personalLogin();
				targetPage="goauth";
			} 	
		}

		@Override
		public void doNegativeClick(ChooseDialogFragment fragment) {
			if (comeFrom.equals("registerGuide")||comeFrom.equals("register")) {
				personalLogin();
				targetPage="gohome";
			} 
			
		}

	};

}
