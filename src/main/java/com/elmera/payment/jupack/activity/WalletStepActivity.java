/*
 * Static recharge-steps screen whose back arrow closes it and whose right-hand link opens
 * WalletAboutActivity_.
 */
package com.elmera.payment.jupack.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wallet_step)
public class WalletStepActivity extends Activity {

	@ViewById
	ImageView ivBack;
	
	@ViewById
	TextView tvTitle;
	@ViewById
	TextView tvRight;
	
	
	@AfterViews
	void initView() {
		tvTitle.setText("富钱包|充值");
		ivBack.setVisibility(View.VISIBLE);
		tvRight.setText("圈存知识");
  	}
	// 返回
	@Click
	void ivBack() {
		finish();
	}
		// 圈存知识
	@Click
	void tvRight() {
		// The generated WalletAboutActivity_ class is the one that sets that screen's layout and
		// injects its views.
		Intent intent = new Intent(this, WalletAboutActivity_.class);
		startActivity(intent);
	}
}
