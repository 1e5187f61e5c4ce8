/*
 * Second registration step: collects a six-character payment password twice and, when both entries
 * match, opens RegisterGuide03Activity with the extras from the first step plus both entries.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.widget.ClearEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_register_guide2)
public class RegisterGuide02Activity extends BaseActivity {
	/**
	 * Received from the previous step and passed on unchanged to the next one.
	 */
	@Extra
	String mobileNumber, loginPswd, smsCode, processCode;

	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;

	@ViewById
	TextView tvRight;
	@ViewById
	ClearEditText pay_pswd;
	@ViewById
	ClearEditText re_pay_pswd;
	@ViewById
	Button btNext;

	@AfterViews
	void initView() {
		tvTitle.setText("用户注册 2/3");
		ivBack.setVisibility(View.VISIBLE);
	}

	// back
	@Click
	void ivBack() {
		finish();
	}

	// click
	@Click
	void cbServiceTerms() {
		isCanNext();
	}

	@TextChange
	void pay_pswd() {
		// Reaching exactly six characters moves focus to the confirmation field.
		if (pay_pswd.getValue().length() == 6) {
			re_pay_pswd.requestFocus();
		}
	}
	@TextChange
	void re_pay_pswd() {
		// Only a six-character confirmation re-checks btNext; any other length leaves it as it
		// was.
		if ( re_pay_pswd.getValue().length() == 6){
			isCanNext();
		}

	}

	void isCanNext() {
		// Only the first field's length decides here; btNext checks whether the two entries match.
		if (pay_pswd.getText().toString().length() != 6) {
			btNext.setEnabled(false);
		} else {
			btNext.setEnabled(true);
		}
	}

	@Click
	void btNext() {

		// On a mismatch both fields are cleared and their lengths drop to 0, so btNext stays
		// disabled until the confirmation again reaches six characters while the password has six.
		if(!pay_pswd.getValue().equals(re_pay_pswd.getValue())){
			btNext.setEnabled(false);
			showResultDialog("","温馨提示", "两次输入的密码不一致，请重新输入", "", null);
			pay_pswd.setText("");
			re_pay_pswd.setText("");
		}else {
			Intent intent = new Intent(this, RegisterGuide03Activity_.class);
			intent.putExtra("comeFrom", "registerGuide");
			intent.putExtra("mobileNumber", mobileNumber);
			intent.putExtra("loginPswd", loginPswd);
			intent.putExtra("smsCode", smsCode);
			intent.putExtra("processCode", processCode);
			// Both entries are passed on, though they are equal at this point.
			intent.putExtra("pay_pswd", pay_pswd.getValue());
			intent.putExtra("re_pay_pswd", re_pay_pswd.getValue());
			startActivity(intent);
		}
	}
}
