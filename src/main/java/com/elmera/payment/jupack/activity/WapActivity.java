/*
 * Hosts a ProgressWebView that loads targetUrl from the intent extras under the title comeFrom,
 * with toolbar buttons for web back, forward, reload and closing. Setup runs only when the intent
 * has extras and both strings are non-empty. The WebViewClient switches the title to the
 * trend-detail text once the history allows going back.
 */
package com.elmera.payment.jupack.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.widget.ProgressWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wap)
public class WapActivity extends BaseActivity {
	public static final String TAG = "MainActivity";
	@ViewById
	ProgressWebView webView;
	@ViewById
	ImageView ivWebGo, ivWebBack, ivWebRefresh,ivBack;
	@ViewById
	View top_view;
	@ViewById
	TextView tvTitle;
	
	ValueCallback<Uri> mUploadMessage; //这里是回调条目
	public static final int FILECHOOSER_RESULTCODE = 1;
	private static final int REQ_CAMERA = 2; //申请托管相机
	private static final int REQ_CHOOSE = 3; //申请托管选择


	@SuppressLint("SetJavaScriptEnabled") @AfterViews
	void initView() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Runs before the empty-string check, so the top_view change and the translucent
			// status-bar flag apply even when no page is loaded.
			if(version < 44){
				top_view.setVisibility(View.GONE);
			}
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 传值
			String comeFrom = bundle.getString("comeFrom");
			String targetUrl = bundle.getString("targetUrl");
			// Both extras must be present: a missing key gives null and isEmpty() throws, while an
			// empty value returns early and leaves the WebView blank.
			if (comeFrom.isEmpty() || targetUrl.isEmpty()) {
				return;
			}
			tvTitle.setText(comeFrom);
			ivBack.setVisibility(View.VISIBLE);
			// History is cleared before loading, so canGoBack starts false for this page.
			webView.clearCache(true);// 清除缓存
			webView.clearHistory();// 清除历史记录
			webView.getSettings().setJavaScriptEnabled(true);// 可以使用JS
			webView.loadUrl(targetUrl);
			// Setting a WebViewClient keeps link navigation inside this WebView;
			// doUpdateVisitedHistory fires on each navigation and retitles the screen once there
			// is a page to go back to.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void doUpdateVisitedHistory(WebView view, String url,
						boolean isReload) {
					if (webView.canGoBack()) {
						tvTitle.setText(getString(R.string.trend_detail));
						ivBack.setVisibility(View.VISIBLE);
					}
				}
			});
		}

	}

	// 返回
	@Click
	void ivBack() {
		finish();
	}

	// 上一步
	@Click
	void ivWebBack() {
		webView.goBack();
	}

	// 刷新
	@Click
	void ivWebRefresh() {
		webView.reload();
	}

	// 下一步
	@Click
	void ivWebGo() {
		webView.goForward();
	}
	
	



}
