/*
 * Collects the ID card number as step 2 of 3 of real-name verification and posts it, with the
 * memberName and jobNo extras, to the AUTHENTICATIONCERT endpoint through MutiTask. The Next
 * button is enabled only at exactly 18 characters and made unclickable while the request runs.
 * MyResultCallback stops the progress, restores the button and opens the confirm screen with the
 * server's boolean verdict.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.AppConfigUrl;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.ViewUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 实名认证 第二步：身份证信息
 *
 */
@EActivity(R.layout.activity_realnameauth_setp2)
public class RealNameAuthStep2Activity extends BaseActivity {

	@ViewById
	ImageView ivBack;
	
	@ViewById
    TextView tvTitle;
	
	@ViewById
	EditText etIdentityCard;
	
	@ViewById
	Button btNext;
	
	/**
	 * Both come from the previous screen's intent and are sent unchanged with the card number;
	 * they also reach the confirm screen because all incoming extras are forwarded.
	 */
	@Extra
	String memberName, jobNo;

	@AfterViews
	void iniView() {
		tvTitle.setText("身份证信息 2/3");
		ivBack.setVisibility(View.VISIBLE);

	}
	
	@Click
	void ivBack() {
		finish();
	}

	@TextChange
	void etIdentityCard() {
		// Only the length is checked, so exactly 18 characters enables Next and 17 or 19 leave it
		// disabled; the characters themselves are not inspected before sending.
		if (etIdentityCard.getText().length() == 18) {
			btNext.setEnabled(true);
		} else {
			btNext.setEnabled(false);
		}
	}
	
	@Click
	void btNext() {
		// Stays unclickable until MyResultCallback restores it, so repeated taps cannot start
		// overlapping requests.
		btNext.setClickable(false);
		showProgress();
		authenticationCert();
	}
	
	void authenticationCert() {
		JSONObject json = service.authenticationCert(memberName, jobNo, etIdentityCard.getText().toString());
		String toDo = AppConfigUrl.AUTHENTICATIONCERT;
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, toDo, json, null, null);
	}
	
	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {

			stopProgress();
			btNext.setClickable(true);
			if (result != null) {
				
				try {
					JSONObject obj = new JSONObject(result);
					
					// A false result still opens the confirm screen, carried as the "result"
					// extra; a missing "result" key throws and ends in the JSON error toast.
					boolean bresult = obj.getBoolean("result");
					
					Intent intent = new Intent(RealNameAuthStep2Activity.this, RealNameAuthConfirmActivity_.class);
					intent.putExtra("result", bresult);
					intent.putExtra("identityCard", etIdentityCard.getText().toString());
					intent.putExtras(getIntent().getExtras());
					
					startActivity(intent);
					
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(RealNameAuthStep2Activity.this, getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(RealNameAuthStep2Activity.this, getString(R.string.http_exception));
			}
		}
	}

}
