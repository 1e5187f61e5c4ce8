/*
 * Hosts a gift package web page in a ProgressWebView with back, refresh and forward buttons. On
 * start it clears the WebView cache and history, enables JavaScript and keeps link navigation
 * inside the view. MResultCallback handles a server reply whose returnObject is the page address:
 * on success it loads that address, and otherwise it shows the server's error dialog or a toast.
 */
package com.elmera.payment.jupack.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ProgressWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_wap)
public class GiftActivity extends BaseActivity {
    
    @ViewById ImageView ivBack, ivWebBack, ivWebRefresh, ivWebGo;
    @ViewById ProgressWebView webView;
    @ViewById TextView tvTitle;
    
	String indexUrl;
	
	@SuppressLint("SetJavaScriptEnabled") @AfterViews void initView(){
		tvTitle.setText("大礼包");
		ivBack.setVisibility(View.VISIBLE);
        
		// Clearing cache and history each time the views are bound makes every visit start from a
		// fresh page with nothing to go back to.
		webView.clearCache(true);
		webView.clearHistory();
        
        webView.getSettings().setJavaScriptEnabled(true);
        
        webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	// Returning false lets the WebView load each clicked link itself instead of
		    	// handing it to another app.
		    	return false;
		    }
			});
        callback = new MResultCallback();
        
        initData();
	}
	
	void initData(){

        generateUrl();

	}

    void generateUrl() {
        ACLogOut.LogV("GiftActivity.generateUrl()");
    }

    MResultCallback callback;
    class MResultCallback implements AsyncTaskCallback{
        @Override
        public void resultOperate(int taskId, final String result, final Object extras) {
            if(result != null){
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if(bresult){
                        // A JSON null returnObject compares equal to null in org.json, so no page
                        // is loaded in that case.
                        if(!obj.get("returnObject").equals(null)){
                            // The returnObject is kept as text in indexUrl and loaded directly as
                            // the page address.
                            indexUrl = obj.get("returnObject").toString();
                            webView.loadUrl(indexUrl);
                        }
                    } else {
                        String errorInfo = obj.getString("errorMessage");
                        String errorCode = obj.getString("errorCode");
                        // The server's error code and message are shown in the shared result
                        // dialog.
                        showResultDialog(errorCode, "", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(GiftActivity.this, getString(R.string.json_exception));
                }
            } else {
                ViewUtil.showShortToast(GiftActivity.this, getString(R.string.http_exception));
            }
        }
    }
	
    
    @Click void ivBack(){
    	finish();
    }
    
    /**
     * The back, refresh and forward buttons act on the WebView's own history, which starts empty
     * because of the clear in initView.
     */
    @Click void ivWebBack(){
    	webView.goBack();
    }
    
    @Click void ivWebRefresh(){
    	webView.reload();
    }
    
    @Click void ivWebGo(){
    	webView.goForward();
    }

}
