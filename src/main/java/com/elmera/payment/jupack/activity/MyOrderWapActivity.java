/*
 * Shows the logged-in member's delivery orders as a web page. It builds a URL from a base address
 * resource plus the member's platformNo and memberNo, and loads it in a WebView with JavaScript
 * enabled. With no member, it only shows a "page not found" toast. Back closes the screen.
 */
package com.elmera.payment.jupack.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ProgressWebView;

import org.json.JSONObject;

/**
 * 我的配送订单
 */
@SuppressLint("SetJavaScriptEnabled") public class MyOrderWapActivity extends BaseActivity implements View.OnClickListener {
	ImageView ivBack;
	TextView tvTitle;
	ProgressWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_wap);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled") private void init() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("配送");
		webView =  (ProgressWebView) findViewById(R.id.order_webView);
		// Passing true also removes the disk cache, so the order list is fetched fresh each time.
		webView.clearCache(true);
		// 清空历史记录
		webView.clearHistory();
		webView.getSettings().setJavaScriptEnabled(true);
		
		// The query values are appended without URL encoding. For example, platformNo P1 and
		// memberNo M2 give base + "/sendfood/myTakeawayList.do?platformNo=P1&memberNo=M2".
		if (appContext.getPersonMember() != null) {
			String platformNo = appContext.getPersonMember().platformNo;
			String memberNo = appContext.getPersonMember().memberNo;
			String url = getString(R.string.url_debug) + "/sendfood/myTakeawayList.do?platformNo="+platformNo+"&memberNo="+memberNo;
			webView.loadUrl(url);
			
		} else {
			ViewUtil.showLongToast(this, "找不到网页!");
		}
		// Setting any WebViewClient keeps links the page follows inside this WebView. The history
		// callback override does nothing.
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			};
		});
		
	}
	
	/**
	 * Returns a JSON string with platformNo and memberNo set to fixed literals rather than the
	 * member's values. Put failures are swallowed, so a string is always returned.
	 */
	public String getJson(){
		JSONObject json = new JSONObject();
		try {
			json.put("platformNo", "YOUR_PLATFORM_NO");
			json.put("memberNo", "YOUR_MEMBER_NO");
		} catch (Exception e) {
		}
		return json.toString();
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
