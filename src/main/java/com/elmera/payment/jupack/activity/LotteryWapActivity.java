/*
 * Hosts a web page in a WebView with back, forward and refresh buttons and a JavaScript bridge
 * exposed as "Android". The page address is assembled in MyResultCallback in two steps. Task 0
 * stores indexUrl and calls generateSign. Task 1 appends the returned data and encryptKey as query
 * parameters to form fullUrl and loads it. The bridge's toLoginActivity reloads fullUrl with an
 * added callBackUrl, and the hardware back key walks the web history before closing the screen.
 */
package com.elmera.payment.jupack.activity;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ProgressWebView;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_wap)
public class LotteryWapActivity extends BaseActivity {

	@ViewById
	ImageView ivBack,ivWebBack,ivWebRefresh,ivWebGo;
	@ViewById
	TextView tvTitle;
	@ViewById
	ProgressWebView webView;

	/**
	 * indexUrl comes from task 0 and fullUrl from task 1; toLoginActivity builds on fullUrl, so
	 * that step must have run first.
	 */
	String indexUrl,fullUrl;
	MyResultCallback callback;
	
	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	void initView(){
		tvTitle.setText("我爱中彩票网");
		ivBack.setVisibility(View.VISIBLE);
		
		// Clearing cache and history before the first load means each opening starts without
		// stored pages and without back entries.
		webView.clearCache(true);
		webView.clearHistory();
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach LotteryWapJsInterface as window.Android; only its methods marked
		// @JavascriptInterface are callable.
		webView.addJavascriptInterface(new LotteryWapJsInterface(), "Android");
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load every link itself instead of handing it
				// to another app.
				return false;
			}
		});
		
		callback = new MyResultCallback();
		initData();
	}
	
	void initData(){
		findGpcLotteryResource();
	}
	
	void findGpcLotteryResource(){
		ACLogOut.LogV("LotteryWapActivity.findGpcLotter()");
	}
	
	void generateSign(){
		ACLogOut.LogV("LotteryWapActivity.generateSign()");
	}
	

	
	@Click
	void ivBack(){
		finish();
	}
	

	@Click
	void ivWebBack(){
		webView.goBack();
	}
	
	@Click
	void ivWebRefresh(){
		webView.reload();
	}
	
	@Click
	void ivWebGo(){
		webView.goForward();
	}
	
	class MyResultCallback implements AsyncTaskCallback{
		@Override
		public void resultOperate(int taskId, String result, Object attachData) {
			if(result != null){
				try{
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if(bresult){
						// JSONObject.NULL.equals(null) is true, so a JSON null returnObject is
						// skipped without touching either URL.
						if(!obj.get("returnObject").equals(null)){
							if(taskId == 0){
								indexUrl = obj.getString("returnObject");
								generateSign();
							}else if(taskId == 1){
								JSONObject allinfo = obj.getJSONObject("returnObject").getJSONObject("gpcAllinfo");
								// Adds the query separator when indexUrl has none, e.g. "/index"
								// becomes "/index?data=…&encryptKey=…".
								if(!indexUrl.contains("?")){
									indexUrl += "?";
								}
								
								// Each value is URL-encoded so characters such as '+', '=' and '&'
								// in data or encryptKey stay inside their parameter.
								String params = "data=" + URLEncoder.encode(allinfo.getString("data")) + "&encryptKey="
										    	+ URLEncoder.encode(allinfo.getString("encryptKey")); 
								fullUrl = indexUrl + params;
								webView.loadUrl(fullUrl);
							}
						}
					}else{
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				}catch(Exception e){
					e.printStackTrace();
					ViewUtil.showShortToast(LotteryWapActivity.this, getString(R.string.json_exception));
				}
			}else{
				ViewUtil.showShortToast(LotteryWapActivity.this, getString(R.string.http_exception));
			}
		}
		
	}
	
	
	class LotteryWapJsInterface{
		@JavascriptInterface
		public void toLoginActivity(String errorCode,String callBackUrl,Object data){
			Toast.makeText(LotteryWapActivity.this, "页面超时，正在重新登录", Toast.LENGTH_SHORT).show();
			
			// Decodes the address, then re-encodes only '#' and '|' and drops "%0A", so a '#' is
			// not read as the start of a fragment of the reloaded URL.
			callBackUrl = URLDecoder.decode(callBackUrl);
			callBackUrl = callBackUrl.replace("#", URLEncoder.encode("#")).replace("|", URLEncoder.encode("|")).replace("%0A", "");
			// fullUrl already carries a query string from task 1, so the new parameter is joined
			// with '&'.
			final String newFull = fullUrl + "&callBackUrl=" + callBackUrl;
			// The bridge calls in on its own thread; the web view is used only on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(newFull);
				}
			});
		}
	}
	
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		   //  Activity 拦截系统的回退键  
		    if (keyCode == KeyEvent.KEYCODE_BACK) {  
		      // Consumes the back key; it goes back one web page while history exists and closes
		      // the activity only when none remains.
		      if (webView.canGoBack()) {  
		    	  webView.goBack();  
		      }else{    
		    	  finish();  
		      }
		      return true;
		    }  
		    return super.onKeyDown(keyCode, event);  
	}  
	
}
