/*
 * First step of real-name authentication: the user types a real name and a job number, and Next is
 * enabled only while both fields are non-empty. btNext sends them through
 * service.authenticationJobNum as task 0. On a true "result", MyResultCallback opens
 * RealNameAuthStep2Activity_ with both values as extras; otherwise it shows the server's errorCode
 * and errorMessage.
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
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 实名认证页面1/3
 */
@EActivity(R.layout.activity_realnameauth_step1)
public class RealNameAuthActivity extends BaseActivity {

	@ViewById
	ImageView ivBack;

	@ViewById
	TextView tvTitle;

	@ViewById
	EditText etRealName;

	@ViewById
	EditText etJonNo;

	@ViewById
	Button btNext;

	@AfterViews
	void iniView() {
		tvTitle.setText("实名认证 1/3");
		ivBack.setVisibility(View.VISIBLE);
	}

	/**
	 * The path comes from AppConfigUrl; id 0 is the only task this screen starts.
	 */
	void authenticationJobNum(String memberName, String jobNumFoxconn) {
		JSONObject json = service.authenticationJobNum(memberName, jobNumFoxconn);
		String toDo = AppConfigUrl.AUTHENTICATIONJOBNUM;
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, toDo, json, null, null);
	}

	@Click
	void ivBack() {
		finish();
	}

	@TextChange
	void etRealName() {
		checkData();
	}

	@TextChange
	void etJonNo() {
		checkData();
	}

	void checkData() {
		// Both @TextChange handlers call this method; for example, a name "A" with an empty job
		// number disables Next, and typing one digit enables it.
		if (etRealName.getText().length() > 0 && etJonNo.getText().length() > 0) {
			btNext.setEnabled(true);
		} else {
			btNext.setEnabled(false);
		}
	}

	@Click
	void btNext() {
		// Blocks repeated taps until the callback restores clickability.
		btNext.setClickable(false);
		showProgress();
		authenticationJobNum(etRealName.getText().toString(), etJonNo.getText()
				.toString());
	}

	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			// Restored before parsing, so every outcome re-enables the button.
			btNext.setClickable(true);

			if (null != result) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						Intent intent = new Intent(RealNameAuthActivity.this,
								RealNameAuthStep2Activity_.class);
						// Values are read from the fields at response time under the keys "jobNo"
						// and "memberName".
						intent.putExtra("jobNo", etJonNo.getText().toString());
						intent.putExtra("memberName", etRealName.getText()
								.toString());
						startActivity(intent);
					} else {
						// A missing "errorMessage" or "errorCode" throws and ends in the
						// JSON-error toast.
						String errorInfo = obj.getString("errorMessage");
						String errorCode=obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(RealNameAuthActivity.this, getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(RealNameAuthActivity.this, getString(R.string.http_exception));
			}

		}

	}

}
