/*
 * Lets the user set a gesture lock pattern by drawing it twice. The first valid drawing is kept in
 * mFirstPassword and shown on the small indicator, and the next drawing must match it. On a match
 * a dialog confirms; its click saves the pattern in shared preferences under "lockPattern_" plus
 * the member number, sets the gesture flag and opens the main screen. The reset text returns the
 * flow to the first drawing, and the back key is swallowed so setup cannot be left half done.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.AppContext;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.util.SharedPreferencesUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ResultDialogFragment;
import com.elmera.payment.jupack.widget.gesturelock.GestureContentView;
import com.elmera.payment.jupack.widget.gesturelock.GestureDrawline;
import com.elmera.payment.jupack.widget.gesturelock.LockIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_gesture_edit)
public class GestureSetupActivity extends FragmentActivity {
	@ViewById LockIndicator lockIndicator;
	@ViewById TextView tvTips;
	@ViewById TextView tvReset;
	@ViewById FrameLayout gestureContainer;
	GestureContentView gestureContentView;
	/**
	 * True until the first valid drawing; a mismatch keeps it false, so later drawings are
	 * compared with the same first pattern until reset is tapped.
	 */
	private boolean mIsFirstInput = true;
	private String mFirstPassword = null;

	@AfterViews void initView(){
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
	              WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setUpViews();
	}
	
	private void setUpViews() {
		// Built with false and an empty pattern, unlike the verify screen, which passes true and
		// the stored pattern; drawings here arrive through onGestureCodeInput.
		gestureContentView = new GestureContentView(this, false, "",
				new GestureDrawline.GestureCallBack() {
					@Override
					public void onGestureCodeInput(String inputCode) {
						if (!isInputPassValidate(inputCode)) {
							tvTips.setText(Html.fromHtml("<font color='#c70c1e'>最少链接2个点, 请重新输入</font>"));
							gestureContentView.clearDrawlineState(0L);
							// Returning here skips the flag update below, so a too-short first
							// drawing leaves the flow on the first step.
							return;
						}
						if (mIsFirstInput) {
							mFirstPassword = inputCode;
							updateCodeList(inputCode);
							gestureContentView.clearDrawlineState(0L);
							// Reset only becomes usable once a first pattern exists to discard.
							tvReset.setClickable(true);
							tvReset.setText(getString(R.string.reset_gesture_code));
						} else {
							if (inputCode.equals(mFirstPassword)) {
								gestureContentView.clearDrawlineState(0L);
								ViewUtil.showResultDialog(GestureSetupActivity.this, "", "", "设置成功！", "",
										new ResultDialogFragment.DialogClickListener() {
									@Override
									public void doClick(ResultDialogFragment fragment) {
										AppContext appContext = (AppContext) getApplication();
										// The key matches the one GestureVerifyActivity reads,
										// tying the saved pattern to this member number.
										SharedPreferencesUtil.saveData(GestureSetupActivity.this, "lockPattern_"+appContext.getPersonMember().memberNo, mFirstPassword);
										AppContext.isGestureValidity = true;
										startActivity(new Intent(GestureSetupActivity.this, MainActivity_.class));
		                                finish();
									}
								});
							} else {
								// On a mismatch the stored first pattern is kept, so the user only
								// has to redraw the confirmation.
								tvTips.setText(Html.fromHtml("<font color='#c70c1e'>与上一次绘制不一致，请重新绘制</font>"));
								// 左右移动动画
								Animation shakeAnimation = AnimationUtils
										.loadAnimation(GestureSetupActivity.this,
												R.anim.shake);
								tvTips.startAnimation(shakeAnimation);
								// 保持绘制的线，1.3秒后清除
								gestureContentView.clearDrawlineState(1300L);
							}
						}
						// Reached after a stored first drawing and after any second attempt,
						// matched or not.
						mIsFirstInput = false;
					}

					@Override
					public void checkedSuccess() {
					}

					@Override
					public void checkedFail() {
					}
				});
		// 将手势视图放入容器
		gestureContentView.setParentView(gestureContainer);
		updateCodeList("");
	}
	
	private void updateCodeList(String inputCode) {
		// 更新选择的图案
		lockIndicator.setPath(inputCode);
	}
	
	@Click void tvReset() {
		mIsFirstInput = true;
		updateCodeList("");
		tvTips.setText(getString(R.string.set_gesture_pattern));
	}
	
	private boolean isInputPassValidate(String inputPassword) {
		// Codes shorter than two characters are rejected: "3" fails, "35" passes.
		if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 2) {
			return false;
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consuming the back key keeps the user on this screen until a pattern is saved.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
