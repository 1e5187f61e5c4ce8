/*
 * Hosts a web payment page. It POSTs the data extra to the url extra in a WebView with JavaScript,
 * DOM storage and an app cache enabled. The client watches the URLs the page navigates to: any URL
 * containing one of two activity names opens that native screen and closes this one. Any SSL
 * certificate error cancels the load.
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

/**
 * 公用的H5支付页面
 */
@SuppressLint("SetJavaScriptEnabled")
@EActivity(R.layout.activity_wap)
public class PAPayActivity extends BaseActivity {

    @ViewById
    ImageView ivBack;
    @ViewById
    TextView tvTitle;
    @ViewById
    ProgressWebView webView;
    /**
     * data becomes the POST body, url is the target, and cardNo is read only by onPageFinished1.
     */
    @Extra String data;
    @Extra String url;
    @Extra String cardNo;
    

    @SuppressLint("SetJavaScriptEnabled")
	@AfterViews
    void iniView() {
        tvTitle.setText(getString(R.string.home_recharge));
        ivBack.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        
        WebSettings webseting = webView.getSettings();
		webseting.setDomStorageEnabled(true);
		// Caps the app cache at 8 MB (1024 * 1024 * 8 = 8388608 bytes), stored in an app-private
		// directory.
		webseting.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCacheDir = this.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		webseting.setAppCachePath(appCacheDir);
		webseting.setAllowFileAccess(true);
		webseting.setAppCacheEnabled(true);
		webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        
        webView.setWebViewClient(new MyWebViewClient());
        
        // The data string is turned into bytes by EncodingUtils using the charset name "BASE64"
        // and sent as the request body.
        webView.postUrl(url, EncodingUtils.getBytes(data, "BASE64"));
    }
    
    
    class MyWebViewClient extends WebViewClient {
    	
    	int jumpNum = 0;
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Plain substring matching, checked in this order. A URL such as
        	// ".../done?next=UserAssetActivity" opens UserAssetActivity_, and returning true stops
        	// the WebView from loading it.
        	if (url != null && url.contains("UserAssetActivity")) {
        		Intent intent = new Intent(PAPayActivity.this, UserAssetActivity_.class);
        		startActivity(intent);
        		PAPayActivity.this.finish();
        		return true;
			} else if (url != null && url.contains("TradeRecordActivity")) {
				Intent intent = new Intent(PAPayActivity.this, TradeRecordActivity_.class);
				startActivity(intent);
				PAPayActivity.this.finish();
				return true;
			}
            // Any other URL falls through to the default handling and loads in this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }
 
        @Override
        public void onPageFinished(WebView view, String url){
        	// Re-applies the JavaScript setting after every page load.
        	view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
        }
 
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the handler stops loading any page whose certificate fails.
            handler.cancel();
        }
        
        /**
         * Not an override, so the WebView does not call it by itself. When invoked, it runs script
         * that puts cardNo in single quotes into the first cardNumber element and focuses it;
         * cardNo 6222 gives value='6222'.
         */
        public void onPageFinished1(WebView view, String url) {
        	view.loadUrl("javascript:document.getElementsByName('cardNumber')[0].value=" +"'"+cardNo +"';javascript:document.getElementsByName('cardNumber')[0].focus();");
        	super.onPageFinished(view, url);
		}
    }
    
	/**
	 * Back closes the screen.
	 */
	@Click void ivBack() {
		finish();
	}
}
