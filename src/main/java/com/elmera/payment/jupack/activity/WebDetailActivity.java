/*
 * Shows a web page in a ProgressWebView with a back arrow that steps back through the web history
 * before closing the screen. initView takes the URL from the "bar" extra, then "url", then a
 * default string resource. A WebViewClient retitles the screen once there is history to go back
 * to. The views are found by id in onCreate before initView, which uses them.
 */
package com.elmera.payment.jupack.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.widget.ProgressWebView;

/**
 * 网页详细信息
 */
public class WebDetailActivity extends BaseActivity {
	ProgressWebView webView;
	ImageView ivBack;
	TextView tvTitle;
	String mUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_trend);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		webView = (ProgressWebView) findViewById(R.id.webView);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// Goes back through web pages first and calls finish only when there is no
					// earlier page.
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						finish();
					}
				
			}
		});
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	void initView() {
		tvTitle.setText("详细信息");

		webView.clearCache(true);// 清除缓存
		webView.clearHistory();// 清除历史记录
		webView.getSettings().setJavaScriptEnabled(true);// 可以使用JS
		String bar = getIntent().getStringExtra("bar");
		String item = getIntent().getStringExtra("url");

		// TextUtils.isEmpty treats null and "" alike. For example, an empty bar with a url extra
		// loads url, and with both absent the default resource is loaded.
		if (!TextUtils.isEmpty(bar)) {
			mUrl = bar;
		} else if (!TextUtils.isEmpty(item)) {
			mUrl = item;
		} else {
			mUrl = getString(R.string.url_service_dynamic);
		}
		webView.loadUrl(mUrl);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				if (webView.canGoBack()) {
					tvTitle.setText(getString(R.string.trend_detail));
				}
			}
		});


	}
}
