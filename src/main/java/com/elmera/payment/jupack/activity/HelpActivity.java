/*
 * Shows the FAQ page from the url_service_FAQ string resource in a WebView with JavaScript
 * enabled, wiring views with findViewById instead of annotations; the back icon closes the screen.
 */
package com.elmera.payment.jupack.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;

public class HelpActivity extends BaseActivity {
    WebView myWebView;
    TextView tvTitle;
    ImageView ivBack;
    String mUrl;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		myWebView = (WebView) findViewById(R.id.webview);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("帮助");
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		// A default WebViewClient makes clicked links load inside this WebView instead of opening
		// a browser.
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.getSettings().setJavaScriptEnabled(true);
		mUrl = getString(R.string.url_service_FAQ);
		myWebView.loadUrl(mUrl);
	}
    

}
