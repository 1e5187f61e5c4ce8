/*
 * Exposes methods to page JavaScript through @JavascriptInterface, and each one navigates the
 * Activity passed to the constructor: to the main screen, to login with a callback url and a
 * source tag, or through AppManager. The login routes also finish that Activity.
 */
package com.elmera.payment.jupack.activity;

import android.app.Activity;
import android.content.Intent;

import com.elmera.payment.jupack.AppManager;

/**
 * webview　js调用java　交互
 */
public class WebAppInterface {
	/** Instantiate the interface and set the context */
    Activity ac;
    WebAppInterface(Activity ac) {
        this.ac = ac;
    }
    /**
     * 网页点击跳转到app首页
     */
    @android.webkit.JavascriptInterface
    public void gotoMainActivity(){
    	// Bridge methods run on a WebView background thread, not the UI thread.
    	Intent intent = new Intent(ac, MainActivity.class);
    	ac.startActivity(intent);
    }
    /**
     * 网页跳转登录页
     * @param url
     */
    @android.webkit.JavascriptInterface
    public void gotoLoginActivity(String url){
    	Intent intent = new Intent(ac, LoginActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("comeFrom", "groupBuy");
		ac.startActivity(intent);
		// Finishes the web screen after starting login, so going back from login does not return
		// to it.
		ac.finish();
    }
    
    /**
     * 交由AppManager处理MainActivity_
     * @param url
     */
    @android.webkit.JavascriptInterface
    public void gotoIWantChargeActivity(String url){
		AppManager.removeActivity(1,MainActivity_.class);
    }
    
    /**
     * 网页跳转登录页
     * @param comeFrom
     * @param callbackUrl
     * @param extras
     */
    @android.webkit.JavascriptInterface
    public void toLoginActivity(String comeFrom,String callbackUrl,Object extras) {
    	Intent intent = new Intent(ac, LoginActivity.class);
    	intent.putExtra("url", callbackUrl);
		intent.putExtra("comeFrom", comeFrom);
		// extras is cast to String, so a non-string value from JavaScript throws
		// ClassCastException before startActivity.
		intent.putExtra("extras", (String) extras);
		ac.startActivity(intent);
		ac.finish();
    }
}
