/*
 * Last step of real-name authentication: shows the name, job number and ID card passed in as
 * extras, and the result extra decides whether it asks for a payment password or reports a
 * mismatch. With result true, btNext sends the details and the password (task 0). The click on the
 * success dialog then logs in automatically (task 1) with the stored mobile number and
 * SharedPreferencesUtil.getPwd. The login branch saves LoginInfo, clears appContext.personMember
 * and unwinds toward MainActivity_. With result false, btNext only closes the screen so the user
 * can re-enter the data.
 */
package com.elmera.payment.jupack.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmera.payment.jupack.AppManager;
import com.elmera.payment.jupack.AppConfigUrl;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.SerializableUtil;
import com.elmera.payment.jupack.common.util.SharedPreferencesUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.LoginInfo;
import com.elmera.payment.jupack.widget.CellEditView;
import com.elmera.payment.jupack.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 实名认证页面3/3
 */
@EActivity(R.layout.activity_realnameauth_confirm)
public class RealNameAuthConfirmActivity extends BaseActivity {

	@ViewById
	ImageView ivBack;

	@ViewById
	TextView tvTitle;

	@ViewById
	TextView tvMemberName;

	@ViewById
	TextView tvJobNo;

	@ViewById
	TextView tvIdentityCard;

	@ViewById
	Button btStatus;

	@ViewById
	Button btNext;

	@ViewById
	LinearLayout linPaymentPwd;

	@ViewById
	CheckBox cbShowPwd;

	@ViewById
	CellEditView etPayPwd;

	@ViewById
	EditText editText;

	@Extra
	String memberName;

	@Extra
	String jobNo;

	@Extra
	String identityCard;

	/**
	 * Starts as true; it decides both the layout set up in iniView and what btNext does.
	 */
	@Extra
	boolean result = true;

	@AfterViews
	void iniView() {
		tvTitle.setText("信息确认 3/3");
		ivBack.setVisibility(View.VISIBLE);
		tvMemberName.setText(memberName);
		tvJobNo.setText(jobNo);
		tvIdentityCard.setText(identityCard);
		// Only the true branch shows linPaymentPwd and binds etPayPwd to btNext.
		if (result) {
			linPaymentPwd.setVisibility(View.VISIBLE);
			btStatus.setText("实名信息一经确认，不可修改！");
			btStatus.setTextColor(getResources().getColor(R.color.green));
			btStatus.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_right, 0, 0, 0);
			etPayPwd.bindEditText(editText, btNext);
		} else {
			btStatus.setText("您的实名信息不匹配，请重新填写");
			btStatus.setTextColor(getResources().getColor(R.color.red));
			btStatus.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_error, 0, 0, 0);
			btNext.setText("重新填写");
			btNext.setBackgroundColor(getResources().getColor(R.color.red));
			// No password is entered in this branch, so the button is enabled here directly and
			// used as the retry action.
			btNext.setEnabled(true);
		}

	}

	void authentication(String payPwd) {
		JSONObject json = service.authentication(memberName, jobNo, identityCard, payPwd);
		String toDo = AppConfigUrl.AUTHENTICATION;
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, toDo, json, null, null);
	}

	void personalAutoLogin() {
		// Credentials come from the stored member and preferences, not from this screen's extras.
		JSONObject json = service.personalLogin(appContext.getPersonMember().mobile,
				SharedPreferencesUtil.getPwd(this));
		String toDo = AppConfigUrl.LOGIN;
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(1, toDo, json, null, null);
	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void cbShowPwd() {
		if (cbShowPwd.isChecked()) {
			etPayPwd.setShowMode(true);
		} else {
			etPayPwd.setShowMode(false);
		}
	}

	@Click
	void btNext() {
		// With result false no request is sent; finishing returns to the earlier step.
		if (result) {
			btNext.setClickable(false);
			showProgress();

			authentication(etPayPwd.getText());
		} else {
			finish();
		}
	}

	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			// Restored for every outcome, including exceptions and a null body.
			btNext.setClickable(true);

			if (null != result) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if (taskId == 0) {
							showResultDialog("", "", "恭喜，实名认证成功！", "",
									new ResultDialogFragment.DialogClickListener() {

										@Override
										public void doClick(
												ResultDialogFragment fragment) {
											// The login starts only after the user clicks the
											// success dialog.
											personalAutoLogin();
										}

									});
						}else if(taskId==1){
							JSONObject returnObj=obj.getJSONObject("returnObject");
							Gson gson =new Gson();
							LoginInfo info=gson.fromJson(returnObj.toString(), LoginInfo.class);
							//用户登录成功，保存用户登录信息到本地
							SharedPreferencesUtil.saveData(RealNameAuthConfirmActivity.this, "logininfo", SerializableUtil.obj2Str(info));
							// Cleared after the new LoginInfo has been saved under "logininfo",
							// before unwinding three entries toward MainActivity_.
							appContext.personMember = null;
							AppManager.removeActivity(3, MainActivity_.class);
						}
					} else {
						// On failure this screen reads "errorMessage" and "errorCode"; if either
						// is missing, the code falls into the catch and shows the JSON toast.
						String errorInfo = obj.getString("errorMessage");
						String errorCode=obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(RealNameAuthConfirmActivity.this, getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(RealNameAuthConfirmActivity.this, getString(R.string.http_exception));
			}

		}

	}

}
