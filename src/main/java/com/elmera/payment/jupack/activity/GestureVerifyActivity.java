/*
 * Unlocks the app by checking a drawn gesture against the pattern saved for the current member.
 * After the views are bound, it shows the masked mobile number, loads the member's head photo with
 * Picasso and builds a GestureContentView in checking mode with the stored pattern. A correct
 * drawing starts a token refresh through MutiTask, marks the gesture as valid and closes the
 * screen, while a wrong one shows a shaking red message. The member can switch account or confirm
 * a forgotten pattern, and both clear member info and open login. Pressing back twice within two
 * seconds closes every activity.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.elmera.payment.jupack.AppContext;
import com.elmera.payment.jupack.AppManager;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.MobileService;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.net.child.Token;
import com.elmera.payment.jupack.common.util.SerializableUtil;
import com.elmera.payment.jupack.common.util.SharedPreferencesUtil;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;
import com.elmera.payment.jupack.widget.CircleImageView;
import com.elmera.payment.jupack.widget.StatusBarCompat;
import com.elmera.payment.jupack.widget.gesturelock.GestureContentView;
import com.elmera.payment.jupack.widget.gesturelock.GestureDrawline;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 验证手势图案
 */
@EActivity(R.layout.activity_gesture_verify)
public class GestureVerifyActivity extends FragmentActivity {
	@ViewById TextView tvMobileNo;
	@ViewById TextView tvTips;
	@ViewById CircleImageView ivHeadPhoto;
	@ViewById TextView tvOtherAccount;
	@ViewById TextView tvFindLoginPwd;
	@ViewById FrameLayout gestureContainer;
	GestureContentView gestureContentView;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long mExitTime = 0;
	AppContext appContext;

	@AfterViews void initView(){
		appContext = (AppContext) getApplication();
		StatusBarCompat.compat(GestureVerifyActivity.this, getResources().getColor(R.color.top_status));
		// The mobile number is formatted first and then masked for display.
		tvMobileNo.setText(StringUtil.coverMobileNo(StringUtil.formatMobileNo(appContext.getPersonMember().mobile)));
		setUpViews();
		String photoUrl = getString(R.string.url_debug);
		// The photo URL is the configured base URL plus the head image path, with a query string
		// that MobileService builds from the member number.
		photoUrl += "/member/headImage.do?" + (new MobileService(this).getContent(appContext.getPersonMember().memberNo));
		Picasso picasso = Picasso.with(GestureVerifyActivity.this);
		picasso.load(photoUrl).placeholder(R.drawable.home_ic_head).into(ivHeadPhoto);
	}
	
	private void setUpViews() {
		// Reads the pattern saved by GestureSetupActivity under the same per-member key,
		// defaulting to an empty string when none is stored.
		String lockPattern = (String) SharedPreferencesUtil.getData(this, "lockPattern_"+appContext.getPersonMember().memberNo, "");
		gestureContentView = new GestureContentView(this, true, lockPattern,
				new GestureDrawline.GestureCallBack() {
					
					@Override
					public void onGestureCodeInput(String inputCode) {
						
					}
					
					@Override
					public void checkedSuccess() {
						// The token request is sent before the screen finishes; its reply goes to
						// MyResultCallback, which stores the token or opens login.
						refreshToken();
						gestureContentView.clearDrawlineState(0L);
                        AppContext.isGestureValidity = true;
						finish();
					}
					
					@Override
					public void checkedFail() {
						// Keeps the wrong drawing visible for 1.3 seconds before clearing it,
						// while the red tip shakes.
						gestureContentView.clearDrawlineState(1300L);
						tvTips.setVisibility(View.VISIBLE);
						tvTips.setText(Html.fromHtml("<font color='#c70c1e'>手势密码错误</font>"));
						// 左右移动动画
						Animation shakeAnimation = AnimationUtils
								.loadAnimation(GestureVerifyActivity.this,
										R.anim.shake);
						tvTips.startAnimation(shakeAnimation);
					}
				});
		// 将手势视图放入容器
		gestureContentView.setParentView(gestureContainer);
	}

	void refreshToken(){

		// The request carries the refresh token held statically in AppContext.
		JSONObject reqParams = new MobileService(this).refreshToken(AppContext.refreshToke);
		
		String toDo = "/refreshToken.do";
		MutiTask httpCall = new MutiTask(this, new MyResultCallback());
		httpCall.execute(0, toDo, reqParams, null, null);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10000 ms sets mExitTime; another at 11500 ms (1500 apart) exits,
			// while one at 12500 ms only shows the toast again and restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(GestureVerifyActivity.this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				// finishAll closes the other activities tracked by AppManager, not just this one.
				AppManager.finishAll();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Click void tvOtherAccount(){
		// Clearing member info before opening login means the next login replaces the current
		// account.
		appContext.removeMemberInfo();
		startActivity(new Intent(GestureVerifyActivity.this, LoginActivity_.class));
		finish();
	}
	
	@Click void tvFindLoginPwd(){
		ViewUtil.showChoosetDialog(GestureVerifyActivity.this, "", "忘记手势密码，需要重新登陆", "取消", "重新登录", new ChooseDialogFragment.DialogClickListener() {

			@Override
			public void doPositiveClick(ChooseDialogFragment ad) {
				ad.dismiss();
				appContext.removeMemberInfo();
				startActivity(new Intent(GestureVerifyActivity.this, LoginActivity_.class));
				GestureVerifyActivity.this.finish();
			}
			
			@Override
			public void doNegativeClick(ChooseDialogFragment ad) {
				ad.dismiss();
				return;
			}
		});
		
		
	}

	class MyResultCallback implements AsyncTaskCallback {
        @Override
        public void resultOperate(int taskId, final String result, final Object extras) {
            if(result != null){
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if(bresult){
                        // A JSON null returnObject leaves the stored token untouched and skips the
                        // finish call below.
                        if(obj.get("returnObject").equals(null)){
                        	return;
                        }
                        JSONObject returnObject = obj.getJSONObject("returnObject");
                        Gson gson = new Gson();
                        Token tokenInfo = gson.fromJson(returnObject.toString(), Token.class);
                        // The token is serialized to a string and saved under "tokeninfo" in
                        // shared preferences.
                        SharedPreferencesUtil.saveData(GestureVerifyActivity.this, "tokeninfo", SerializableUtil.obj2Str(tokenInfo));
                    } else {
                    	// A refused refresh sends the user to the login screen.
                    	startActivity(new Intent(GestureVerifyActivity.this, LoginActivity_.class));
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(GestureVerifyActivity.this, getString(R.string.json_exception));
                }
            } else {
                ViewUtil.showShortToast(GestureVerifyActivity.this, getString(R.string.http_exception));
            }
        }
    }
	
}
