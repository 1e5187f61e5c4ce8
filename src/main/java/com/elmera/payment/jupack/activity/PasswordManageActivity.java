/*
 * Password-management menu with rows for changing the pay password, recovering it through mobile
 * verification, changing the login password and opening the mobile token screen. The gesture-lock
 * switch and the change-gesture row first ask the user to re-enter the login password. The
 * requested action is kept in modifyType, a login request checks the password, and the callback
 * acts on modifyType once the login succeeds. The gesture-lock state lives in shared preferences
 * under a per-member key, where "" or "off" means disabled. onResume reloads it every time, so the
 * switch icon reflects changes made in GestureSetupActivity.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.SharedPreferencesUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * @file : PasswordManageActivity.java
 */
@EActivity(R.layout.activity_password_manage)
public class PasswordManageActivity extends BaseActivity {

	@ViewById
    TextView tvTitle;
	@ViewById
	RelativeLayout modifypaypswd;
	@ViewById
	RelativeLayout findpaypswd;
	@ViewById
	RelativeLayout modifyloginpswd;
	@ViewById
	RelativeLayout modifylockpswd;
	@ViewById
	RelativeLayout passwordToken;
	@ViewById
	ImageView lockswitch;
	@ViewById
	ImageView ivBack;
	
	/**
	 * In-memory copy of the stored lock value. It is refreshed in onResume and cleared when the
	 * lock is turned off, and the callback reads it to decide whether a toggle enables or disables
	 * the lock.
	 */
	String pattern;
	/**
	 * The action waiting on the password check, either "lockswitch" or "modifylockpswd". It must
	 * be set before checkLoginPassword, because the callback reads it.
	 */
	String modifyType;

	@AfterViews
	void initView() {
		tvTitle.setText("密码管理");
		ivBack.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// The key includes the member number, so each member has a separate setting. A missing
		// entry reads as "".
		pattern=(String)SharedPreferencesUtil.getData(this, "lockPattern_"+appContext.getPersonMember().memberNo,"");
		// Both an empty value and "off" count as disabled.
		if(pattern.isEmpty()||pattern.equals("off"))
		{
			lockswitch.setImageResource(R.drawable.switch_off);
		}else{
			lockswitch.setImageResource(R.drawable.switch_on);
		}
	}

	/** 登录 */
	void personalLogin(String pwd) {

		// A login call with the member's mobile and the typed password acts as the password check:
		// only a successful result triggers the pending lock action.
		JSONObject json = service.personalLogin(appContext.getPersonMember()
				.mobile, pwd);
		String toDo = "/login.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());
		// Task id 0 is the id the callback checks before acting on modifyType.
		task.execute(0, toDo, json, null, null);
	}

	@Click
	void ivBack() {
		finish();
	}

	/** 修改支付密码 */
	@Click
	void modifypaypswd() {
		Intent intent = new Intent(PasswordManageActivity.this,
				PayPswdModifyActivity_.class);
		// The comeFrom extra tells the shared target screen which flow started it.
		intent.putExtra("comeFrom", "modifypaypswd");
		startActivity(intent);
	}

	/** 找回支付密码 */
	@Click
	void findpaypswd() {
		Intent intent = new Intent();
		intent.setClass(PasswordManageActivity.this, MobileVerifyActivity_.class);
		intent.putExtra("comeFrom", "findpaypwd");
		startActivity(intent);
	}

	/** 修改登录密码 */
	@Click
	void modifyloginpswd() {
		startActivity(new Intent(this, LoginPwdModifyActivity_.class));

	}

	/** 修改锁定屏幕 */
	@Click
	void lockswitch() {
		this.modifyType = "lockswitch";
		checkLoginPassword();
	}

	@Click
	void modifylockpswd() {
		this.modifyType = "modifylockpswd";
		checkLoginPassword();

	}

	/* 验证登录密码 */
	void checkLoginPassword() {
		showChoosetDialog("账户：<b>" + appContext.getPersonMember().mobile + "</b>",
				"请输入登录密码：", true, "", "", new ChooseDialogFragment.DialogClickListener() {
					@Override
					public void doNegativeClick(ChooseDialogFragment chooseDialogFragment) {
						chooseDialogFragment.dismiss();
					}

					@Override
					public void doPositiveClick(ChooseDialogFragment chooseDialogFragment) {
						// An empty entry keeps the dialog open with a toast. Otherwise the
						// progress indicator is shown before the request, and the callback clears
						// it.
						if(chooseDialogFragment.getText().length()==0){
							ViewUtil.showShortToast(PasswordManageActivity.this, "请输入密码");
						}else{
							showProgress();
							personalLogin(chooseDialogFragment.getText().toString());
							chooseDialogFragment.dismiss();
						}
					}
				});
	}

	/** 手机宝令 */
	@Click
	void passwordToken() {
		startActivity(new Intent(this, PasswordTokenActivity_.class));
	}

	/** http请求的回调 **/
	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// Called before any branch, so the progress indicator is cleared on success, server
			// error, parse error or network failure.
			stopProgress();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if(taskId==0)
						{
							if(PasswordManageActivity.this.modifyType.equals("lockswitch"))
							{
								// Toggling with the lock off opens gesture setup, and the icon
								// updates on return through onResume. With the lock on, it is
								// disabled by saving "off" rather than removing the key, which
								// onResume also reads as disabled.
								if(pattern.isEmpty()||pattern.equals("off"))
								{
									startActivity(new Intent(PasswordManageActivity.this, GestureSetupActivity_.class));
								}else{
									pattern="";
									SharedPreferencesUtil.saveData(PasswordManageActivity.this, "lockPattern_"+appContext.getPersonMember().memberNo,"off");
									lockswitch.setImageResource(R.drawable.switch_off);
								}
							}else if(PasswordManageActivity.this.modifyType.equals("modifylockpswd"))
							{
								// Changing the gesture always opens setup, whatever the current
								// lock state.
								startActivity(new Intent(PasswordManageActivity.this, GestureSetupActivity_.class));
							}
						}
					} else {
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						// A rejected password shows the server's error code and message, and no
						// lock action runs.
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(PasswordManageActivity.this,
							getString(R.string.json_exception));
				}

			} else {
				ViewUtil.showShortToast(PasswordManageActivity.this,
						getString(R.string.http_exception));
			}
		}

	}
}
