/*
 * Order menu screen: the back arrow closes it, the delivery entry opens the web order list in
 * MyOrderWapActivity, and the two other entries show only a "coming soon" toast. All clicks go
 * through the activity's own onClick, which switches on the view id.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.util.ViewUtil;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {
	ImageView ivBack;
	TextView tvTitle;
	/**
	 * The three order category rows, bound by id in init.
	 */
	RelativeLayout orderPS, orderWY, orderFX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_activity);
		init();
	}

	private void init() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("我的订单");
		orderPS = (RelativeLayout) findViewById(R.id.orderPS);
		orderPS.setOnClickListener(this);
		orderWY = (RelativeLayout) findViewById(R.id.orderWY);
		orderFX = (RelativeLayout) findViewById(R.id.orderFX);
		//敬请期待
		orderWY.setOnClickListener(this);
		orderFX.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each view registered in init has a branch here; any other id is ignored.
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.orderPS:
			// Only the delivery entry leads to another screen.
			Intent intent = new Intent(MyOrderActivity.this,
					MyOrderWapActivity.class);
			startActivity(intent);
			break;
		// These two entries show a "coming soon" toast.
		case R.id.orderWY:
			ViewUtil.showShortToast(this, "敬请期待!");
			break;
		case R.id.orderFX:
			ViewUtil.showShortToast(this, "敬请期待!");
			break;

		default:
			break;
		}
	}
}
