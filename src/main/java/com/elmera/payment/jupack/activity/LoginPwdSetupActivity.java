/*
 * Collects a new login password and either passes it on to the payment-password screen during
 * registration or sends it to the server to reset the password. The comeFrom extra picks the
 * title, the leave-confirmation dialog and what Next does. On the reset path, btNext blocks
 * further clicks and shows progress, then resetPwd sends the request through MutiTask.
 * MyResultCallback then undoes that block and shows the outcome, with a success dialog whose
 * button calls AppManager.removeActivity with 2.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.AppManager;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;
import com.elmera.payment.jupack.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_loginpwd_setup)
public class LoginPwdSetupActivity extends BaseActivity{
	
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle,tvRight;
	@ViewById
	EditText etLoginPwd;
	@ViewById
	CheckBox cbShowPwd;
	@ViewById
	Button btNext;
	
	/**
	 * Filled from the starting intent; comeFrom must be set, because iniView, showDialog and
	 * btNext call equals on it, and the handled values are "registerGuide", "register" and
	 * "findLoginPwd".
	 */
	@Extra
	String mobileNo,smsCode,comeFrom,processCode;
	
	@AfterViews
	void iniView(){
		ivBack.setVisibility(View.VISIBLE);
		// Only "registerGuide" gives tvRight a label; any other comeFrom value leaves the title as
		// the layout set it.
		if(comeFrom.equals("registerGuide")){
			tvTitle.setText("设置登录密码");
			tvRight.setText("跳过注册");
		}else if(comeFrom.equals("register")){
			tvTitle.setText("设置登录密码 2/3");
		}else if(comeFrom.equals("findLoginPwd")){
			tvTitle.setText("重设登录密码 2/2");
		}
	}
	
	/**
	 * Builds the request body with service.resetPwd from the extras and the typed password, then
	 * posts it as task 0; the reply arrives in MyResultCallback.resultOperate.
	 */
	void resetPwd(){
		JSONObject json = service.resetPwd(mobileNo, processCode,etLoginPwd.getText().toString(),
				smsCode);
		String toDo = "/member/resetLoginPassword.do";
		MutiTask task = new MutiTask(this,new MyResultCallback());
		task.execute(0,toDo,json,null,null);
	}
	
	class MyResultCallback implements AsyncTaskCallback{

		@Override
		public void resultOperate(int taskId, String result, Object attachData) {
			// Runs before any parsing so the progress indicator and the button are restored even
			// when the reply is null or malformed.
			stopProgress();
			btNext.setClickable(true);
			if(result != null){
				try {
					JSONObject obj = new JSONObject(result);
					// getBoolean throws if "result" is missing or not a boolean, which lands in
					// the catch and shows the JSON-error toast.
					boolean bresult = obj.getBoolean("result");
					if(bresult){
						showResultDialog("", "", "重设登录密码成功!", "前往登录", new ResultDialogFragment.DialogClickListener() {
									
									@Override
									public void doClick(ResultDialogFragment fragment) {
										AppManager.removeActivity(2,null);
									}
						});
					}else{
						// Both fields must be present; if either is absent the catch shows the
						// JSON-error toast instead of the server message.
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(LoginPwdSetupActivity.this, getString(R.string.json_exception));
				}
			}else{
				ViewUtil.showShortToast(LoginPwdSetupActivity.this, getString(R.string.http_exception));
			}	
		}
		
	}
	
	
	@Click
	void ivBack(){
		finish();
	}
	
	
	@Click
	void tvRight(){
		showDialog();
	}
	
	@Override
	public void onBackPressed(){
		showDialog();
	}
	
	/**
	 * Shared by the back key and the skip label, so leaving this screen always asks first;
	 * registration flows and the reset flow get different texts and a different removeActivity
	 * argument.
	 */
	void showDialog(){
		if(comeFrom.equals("registerGuide") || comeFrom.equals("register")){
			showChoosetDialog("终止注册提示", "注册还未完成，确定跳过该步骤？", "", "", new ChooseDialogFragment.DialogClickListener() {
				
				@Override
				public void doPositiveClick(ChooseDialogFragment fragment) {
					AppManager.removeActivity(3,null);
					fragment.dismiss();
				}
				
				@Override
				public void doNegativeClick(ChooseDialogFragment fragment) {
					fragment.dismiss();					
				}
			});
		}else{
			showChoosetDialog("", "取消重设登录密码操作", "按错了", "确认", new ChooseDialogFragment.DialogClickListener() {
				
				@Override
				public void doPositiveClick(ChooseDialogFragment fragment) {
					AppManager.removeActivity(2,null);
					fragment.dismiss();
				}
				
				@Override
				public void doNegativeClick(ChooseDialogFragment fragment) {
					fragment.dismiss();					
				}
			});
		}
	}
	
	
	@TextChange
	void etLoginPwd(){
		// Keeps Next disabled below 6 characters, e.g. 5 typed gives disabled and 6 gives enabled;
		// the full rule is checked later by StringUtil.validPassword in btNext.
		if(etLoginPwd.getText().length() < 6){		
			btNext.setEnabled(false);
		}else{
			btNext.setEnabled(true);
		}
	}
	
	@Click
	void cbShowPwd(){
		if(cbShowPwd.isChecked() ){
			// The checkbox switches between plain and masked text for the same field.
			etLoginPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			
		}else{
			etLoginPwd.setInputType(InputType.TYPE_CLASS_TEXT|
					InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Puts the cursor after the last character so typing continues at the end after the input
		// type switch.
		etLoginPwd.setSelection(etLoginPwd.getText().length());
	}
	
	@Click
	void btNext(){
		if(!StringUtil.validPassword(etLoginPwd.getText().toString())){
			showResultDialog("", "", "密码须为6~12位数字、字母或下划线", "", null);
			return;
		}
		if(comeFrom.equals("registerGuide") || comeFrom.equals("register")){
				Intent intent = new Intent(this,PaymentPwdSetupActivity_.class);
				// Forwards every extra received here, such as mobileNo, smsCode, comeFrom and
				// processCode, and adds the typed password as "loginPwd".
				intent.putExtras(getIntent().getExtras());
				intent.putExtra("loginPwd", etLoginPwd.getText().toString());
				startActivity(intent);
		}else{
			// Stops repeat submissions while the request runs; MyResultCallback makes the button
			// clickable again.
			btNext.setClickable(false);
			showProgress();
			resetPwd();
		}
	}
	
}
