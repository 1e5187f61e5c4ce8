/*
 * Shows the loss-report terms and requires the terms checkbox before Next closes the screen with
 * RESULT_OK and the launching intent. Back presses are ignored, and on API 11 and later outside
 * touches are too, so btNext is the only way out.
 */
package com.elmera.payment.jupack.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.widget.Button;
import android.widget.CheckBox;

import com.elmera.payment.jupack.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 挂失提示
 *
 */
@EActivity(R.layout.activity_wallet_losstips)
public class WalletLossTipsActivity extends BaseActivity{
	@ViewById
	CheckBox cbServiceTerm;
	@ViewById
	Button btNext;
	
	@SuppressLint("NewApi")
	@AfterViews
	void initView() {
		// Build.VERSION.SDK is a string and must be parsed; setFinishOnTouchOutside exists only
		// from API 11.
		if(Integer.parseInt(Build.VERSION.SDK) >= 11)
			setFinishOnTouchOutside(false);
	}
	
	@Click
	void cbServiceTerm() {
		isCanNext();
	}
	
	/**
	 * Keeps btNext enabled exactly when the checkbox is ticked; it runs on each checkbox click.
	 */
	void isCanNext() {
		if (!cbServiceTerm.isChecked())
			btNext.setEnabled(false);
		else
			btNext.setEnabled(true);
	}
	
	@Click
	void btNext() {
		setResult(RESULT_OK, getIntent());
		finish();
	}
	
	/**
	 * The empty body swallows the back key instead of calling super.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
