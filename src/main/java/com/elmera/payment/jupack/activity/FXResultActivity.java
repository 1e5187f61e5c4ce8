/*
 * Confirmation screen with two actions. The back control only closes it. The wy_over text opens
 * FXActivity and then finishes this screen, so backing out of FXActivity does not return here.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.R;

public class FXResultActivity extends BaseActivity implements View.OnClickListener {
	LinearLayout wyBack;
	TextView wy_over;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fx_success);
		init();
	}

	private void init() {
		wyBack = (LinearLayout) findViewById(R.id.wyBack);
		wy_over = (TextView) findViewById(R.id.wy_over);
		wyBack.setOnClickListener(this);
		wy_over.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wyBack:
			finish();
			break;

		case R.id.wy_over:
			startActivity(new Intent(FXResultActivity.this, FXActivity.class));
			finish();
			break;

		default:
			break;
		}
	}
}
