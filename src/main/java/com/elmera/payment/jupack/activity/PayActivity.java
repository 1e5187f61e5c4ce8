/*
 * Hosts a web payment page for account or phone recharge. It configures a ProgressWebView with
 * JavaScript, DOM storage and an app cache, then POSTs the data extra to url. MyWebViewClient
 * intercepts navigations whose URL contains one of two marker names, opens the matching native
 * screen and closes this one. Other URLs load normally, and SSL errors cancel the load.
 */
package com.elmera.payment.jupack.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.widget.ProgressWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
@EActivity(R.layout.activity_wap)
public class PayActivity extends BaseActivity {

	@ViewById
	ProgressWebView webView;

	@ViewById
	TextView tvTitle;

	@ViewById
	ImageView ivBack;

	@ViewById
	View top_view;

	@Extra
	String url;

	@Extra
	String comeFrom;

	@Extra
	String data;

	@Extra
	String cardNo;
	
	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	void iniView() {
		// comeFrom must be present, because equals is called on it. Any other value leaves the
		// title unchanged.
		if (comeFrom.equals("accountRecharge")) {
			tvTitle.setText("账户充值");
		} else if (comeFrom.equals("mobileRecharge")) {
			tvTitle.setText("话费充值");
		}
		ivBack.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		WebSettings webseting = webView.getSettings();
		webseting.setDomStorageEnabled(true);
		// The app cache is capped at 8 * 1024 * 1024 = 8388608 bytes and stored in the app's
		// private "cache" directory.
		webseting.setAppCacheMaxSize(8 * 1024 * 1024);
		String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webseting.setAppCachePath(appCacheDir);
		webseting.setAllowFileAccess(true);
		webseting.setAppCacheEnabled(true);
		webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebViewClient(new MyWebViewClient());
		// Sends data as the POST body to url.
		webView.postUrl(url, EncodingUtils.getBytes(data, "BASE64"));
	}

	@Click
	void ivBack() {
		finish();
	}

	class MyWebViewClient extends WebViewClient {

		int jumpNum = 0;

		/**
		 * Returning true for the two markers keeps the WebView from loading them. The checks run
		 * in order, so a URL containing both markers goes to MainActivity_.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			if (url != null && url.contains("UserAssetActivity")) {
				Intent intent = new Intent(PayActivity.this, MainActivity_.class);
				startActivity(intent);
				finish();
			} else if (url != null && url.contains("TradeRecordActivity")) {
				Intent intent = new Intent(PayActivity.this, TradeRecordActivity_.class);
				startActivity(intent);
				finish();
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
			return true;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel(); // 证书无效时拒绝加载
		}

		/**
		 * Puts cardNo into the page's cardNumber field and focuses it. JSONObject.quote turns the
		 * number into an escaped JavaScript string literal, so 6222 is inserted as "6222".
		 */
		public void onPageFinished1(WebView view, String url) {
			view.loadUrl("javascript:document.getElementsByName('cardNumber')[0].value=" + JSONObject.quote(cardNo) + ";javascript:document.getElementsByName('cardNumber')[0].focus();");
			super.onPageFinished(view, url);
		}
	}

}
