/*
 * Second registration step: it sends an SMS code to mobileNo and then checks the code the user
 * enters. On open, if mobileNo equals AppContext.lastMobileNo, the screen resumes the stored
 * countdown without sending a new code; otherwise it sends a code (task 0). A background thread
 * counts `count` down once a second and posts each value to myHandle, which updates `tips` and
 * turns it into a resend button at zero. onDestroy writes the remaining seconds back to
 * AppContext. A successful verify (task 1) opens LoginPwdSetupActivity_ with the mobile number,
 * the code and the server's processCode.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.AppConfig;
import com.elmera.payment.jupack.AppContext;
import com.elmera.payment.jupack.AppManager;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.SmsContent;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_register_guide2)
public class RegisterGuideStep2Activity extends BaseActivity{

	@Extra String mobileNo;

	@ViewById ImageView ivBack;
	@ViewById TextView tvTitle,tvMobileNo;
	@ViewById TextView tips;
	@ViewById Button btNext;
	@ViewById EditText etSmsCode;
	@ViewById TextView tvRight;

	SmsContent content;
	/**
	 * Seconds left before a resend is allowed; the countdown thread decrements it and onDestroy
	 * reads it.
	 */
	int count;

	@AfterViews void iniView(){
		tvTitle.setText("填写验证码");
		ivBack.setVisibility(View.VISIBLE);
		tvRight.setText("跳出注册");
		tvMobileNo.setText(mobileNo);
		content = new SmsContent(this,new Handler(),etSmsCode);
		// An SmsContent observer, given the code field, watches the SMS content URI and its
		// descendants; onDestroy unregisters it.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
		// Same number as last time: reuse the saved seconds so reopening the screen does not send
		// another SMS.
		if(mobileNo.equals(AppContext.lastMobileNo)){
			count = AppContext.timerCount ;
			startCountdown();
		}else{
			count = AppConfig.SMS_CODE_TIMEOUT;
			AppContext.lastMobileNo = mobileNo;
			smsValidationCodeSender();
		}
		tips.setText(Html.fromHtml("剩余<font color=\"#ff3300\">"+count+"</font>秒"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(content);
		// Only a positive remainder is saved. When the countdown has run out, count ends at -1 and
		// AppContext.timerCount keeps its earlier value.
		if(count>0){
			AppContext.timerCount = count;
		}
	}
	void smsValidationCodeSender(){
		String toDo = "/sms/codeSend.do";//单验证码接口
		JSONObject json = service.smsValidationCodeSender(mobileNo);
		MutiTask task = new MutiTask(RegisterGuideStep2Activity.this, new MyResultCallback());
		task.execute(0, toDo, json, null, null);
	}

	void smsValidationCodeVerify(){
		// The verify request is task 1, so its success branch opens the password step.
		JSONObject json = service.smsValidationCodeVerify(true,mobileNo,etSmsCode.getText().toString());
		String toDo = "/sms/codeVerify.do";
		MutiTask task = new MutiTask(RegisterGuideStep2Activity.this, new MyResultCallback());
		task.execute(1, toDo, json, null, null);
	}
	@Click void ivBack(){
		finish();
	}

	@Click void tvRight(){
		showChoosetDialog("终止注册提示",	"注册还未完成，确定跳过该步骤？", "", "", new ChooseDialogFragment.DialogClickListener() {

			@Override
			public void doPositiveClick(ChooseDialogFragment fragment) {
				// Confirming the dialog calls AppManager.removeActivity(2, null) before closing
				// it.
				AppManager.removeActivity(2, null);
				fragment.dismiss();
			}

			@Override
			public void doNegativeClick(ChooseDialogFragment fragment) {
				fragment.dismiss();
			}
		});
	}

	@TextChange void etSmsCode(){
		if(etSmsCode.getText().length()>0){
			btNext.setEnabled(true);
		}else{
			btNext.setEnabled(false);
		}
	}

	@Click void tips(){
		smsValidationCodeSender();
		// tips stays unclickable until the handler gets a count of 0 and makes it clickable again.
		tips.setClickable(false);
	}

	@Click void btNext(){
		smsValidationCodeVerify();
	}
	@Override
	public void onBackPressed() {
		// Back goes through the same exit confirmation as tvRight, so it never leaves the screen
		// directly.
		tvRight();
	}

	/**
	 * Created while the activity is built, so it runs on the UI thread and can touch `tips` for
	 * the worker thread. It reads the count from the message bundle, not from the field.
	 */
	private Handler myHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = new Bundle();
			data = msg.getData();
			int count = data.getInt("count");
			// At zero, tips becomes a blue resend button with white text.
			if(count==0){
				tips.setText(getString(R.string.sms_send));
				tips.setTextSize(16);
				tips.setBackgroundColor(getResources().getColor(R.color.blue));
				tips.setTextColor(getResources().getColor(android.R.color.white));
				tips.setClickable(true);
			}else{
				tips.setTextSize(12);
				tips.setText("("+count+"S)后重新发送");
				tips.setTextColor(getResources().getColor(R.color.white));
			}
		};
	};
	/**
	 * Posts every value from the current count down to 0, one per second. For example, 90 gives 91
	 * messages, 90 through 0, and leaves count at -1. The loop stops early when the activity is
	 * finishing.
	 */
	public void startCountdown(){
		new Thread(){
			public void run() {
				super.run();
				while(count>=0 && !isFinishing()){
					Bundle data = new Bundle();
					data.putInt("count", count);
					Message msg = new Message();
					msg.setData(data);
					msg.what = 1;
					myHandle.sendMessage(msg);
					count--;
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	class MyResultCallback implements AsyncTaskCallback{
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			if(result != null){
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if(bresult){
						if(taskId==0){//单验证码发送
							tips.setBackgroundColor(getResources().getColor(R.color.transparent));
							tips.setTextColor(getResources().getColor(android.R.color.black));
							// A code was sent, so the timer restarts from the full timeout, and
							// the label goes back to plain black on a transparent background.
							count = AppConfig.SMS_CODE_TIMEOUT;
							startCountdown();
							tips.setText(Html.fromHtml("剩余<font color=\"#ff3300\">90</font>秒"));
						}else{
							Intent intent = new Intent(RegisterGuideStep2Activity.this,LoginPwdSetupActivity_.class);
							intent.putExtra("comeFrom", "registerGuide");
							intent.putExtra("mobileNo", mobileNo);
							intent.putExtra("smsCode", etSmsCode.getText().toString());
							// The verify reply's returnObject is passed on as processCode.
							intent.putExtra("processCode", obj.getString("returnObject"));
							startActivity(intent);
						}
					}else{
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "",null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(RegisterGuideStep2Activity.this, getString(R.string.json_exception));
				}
			}else{
				ViewUtil.showShortToast(RegisterGuideStep2Activity.this, getString(R.string.http_exception));
			}
		}
	}

}
