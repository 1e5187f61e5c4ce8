/*
 * Web page for one ordering category. The title extra goes to the title bar, and typeId is
 * appended to the url_takeout string to form the address.
 */
package com.elmera.payment.jupack.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.widget.ProgressWebView;

/**
 * 外卖、办公用品、水果下午茶、园区代购的下单页面。
 * Extras: typeId (1-4) picks the page, title is shown in the title bar.
 */
@SuppressLint("SetJavaScriptEnabled") public class TakeOutActivity extends BaseActivity implements View.OnClickListener {
	ImageView ivBack;
	TextView tvTitle;
	ProgressWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takeout);
		init();
	}

	private void init() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		String title = getIntent().getStringExtra("title");
		// A missing title shows as empty text rather than null.
		tvTitle.setText(title == null ? "" : title);
		// A missing typeId defaults to 1. For example, typeId 3 loads url_takeout followed by "3".
		int typeId = getIntent().getIntExtra("typeId", 1);

		webView = (ProgressWebView) findViewById(R.id.webView);
		// 清空缓存和历史记录，每次都取最新的页面
		webView.clearCache(true);
		webView.clearHistory();
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接在本 WebView 中打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getString(R.string.url_takeout) + typeId);
	}

	@Override
	public void onBackPressed() {
		// 返回键先在页面内后退
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			// With no page history left, Back closes the screen as usual.
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;

		default:
			break;
		}
	}
}
