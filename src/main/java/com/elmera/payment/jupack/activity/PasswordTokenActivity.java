/*
 * Shows a mobile one-time token fetched from the server, with a countdown ring until the next
 * refresh. findSecret posts the request, and the callback reads the token value and its lifetime
 * in seconds. It shows the value with spaces between characters and starts a Timer that ticks once
 * a second: each tick sends the remaining seconds to the handler, counts down and updates the
 * ring. On the final tick (what 0) the handler fetches a new token, unless the device is offline
 * or the screen is stopped. In that case tapping the ring is enabled to refresh by hand. Returning
 * after the countdown ended also refetches.
 */
package com.elmera.payment.jupack.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.AppConfigUrl;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.DeviceUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.CircleProgressView;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * @file : PasswordTokenActivity.java
 */
@EActivity(R.layout.activity_password_token)
public class PasswordTokenActivity extends BaseActivity {

	@ViewById
	TextView tvTitle;
	@ViewById
	ImageView ivBack;
	@ViewById
	CircleProgressView circleProgressBar;
	@ViewById
	TextView tvPwdToken;
	@ViewById
	TextView tvPwdTokenTime;

	/**
	 * True only after an automatic refresh was skipped; while false, taps on the ring are ignored.
	 */
	boolean canClick = false;
	/**
	 * Set in onStop and cleared in onRestart; the handler skips automatic refresh while it is
	 * true.
	 */
	boolean toBackstage = false;
	String lastTime;
	/**
	 * Remaining seconds, overwritten from each response. It ends at -1 when the countdown
	 * finishes, which onRestart reads as an expired token.
	 */
	int second = 60;
	Timer timer;
	TimerTask task;

	@AfterViews
	void initView() {
		tvTitle.setText("手机宝令");
		ivBack.setVisibility(View.VISIBLE);

		findSecret();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		toBackstage = false;

		// second below zero means the countdown already ran out, for example while the screen was
		// stopped.
		if (second < 0) {
			if (!DeviceUtil.isNetAvailable(PasswordTokenActivity.this)) {
				ViewUtil.showShortToast(PasswordTokenActivity.this, "没有网络！点击后刷新");
				return;
			}

			findSecret();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		toBackstage = true;
	}

	void findSecret() {
		showProgress();
		JSONObject json = service.findSecret();
		String toDo = AppConfigUrl.FINDSECRET;
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, toDo, json, null, null);
	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void circleProgressBar() {
		if (!canClick) {
			return;
		} else {
			if (!DeviceUtil.isNetAvailable(PasswordTokenActivity.this)) {
				ViewUtil.showShortToast(PasswordTokenActivity.this, "没有网络！");
				return;
			} else {
				// The ring stays unclickable until the callback re-enables it, which blocks
				// repeated taps during the request.
				circleProgressBar.setClickable(false);
				findSecret();
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what carries the remaining seconds, so only the last tick, sent when second was 0,
			// acts.
			if (msg.what == 0) {
				// Offline or in the background, the handler enables a manual refresh instead of
				// requesting.
				if (!DeviceUtil.isNetAvailable(PasswordTokenActivity.this) || toBackstage) {
					PasswordTokenActivity.this.canClick = true;
					ViewUtil.showShortToast(PasswordTokenActivity.this, "没有网络！点击后刷新");
					return;
				}

				findSecret();
			}
			super.handleMessage(msg);
		}
	};

	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			circleProgressBar.setClickable(true);

			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if (!obj.get("returnObject").equals(null)) {

							JSONObject returnObj = obj.getJSONObject("returnObject");

							// The server sets the refresh period, which is used both for the label
							// and as the countdown start.
							second = returnObj.getInt("second");

							String secretValue = returnObj.getString("secretValue");

							int len = secretValue.length();
							StringBuilder builder = new StringBuilder(secretValue);
							// put a space before each character
							for (int i = 0; i < len; i++) {

								// For "1234", inserts land at 0, 2, 4 and 6, giving " 1 2 3 4";
								// substring(1) then drops the leading space to show "1 2 3 4". An
								// empty value makes substring(1) throw, which ends in the
								// json_exception toast.
								int index = i * 1;
								builder.insert(i + index, ' ');
							}
							// Manual refresh is disabled while a countdown runs.
							PasswordTokenActivity.this.canClick = false;
							PasswordTokenActivity.this.tvPwdToken.setText(builder.toString().substring(1));
							PasswordTokenActivity.this.tvPwdTokenTime.setText("手机宝令 " + second + " 秒更新一次");
							// Each successful response starts a new Timer. schedule with delay 0
							// runs the first tick at once, and that tick sends the full period
							// (for example 60, leaving the ring at 59).
							timer = new Timer();
							task = new TimerTask() {
								@Override
								public void run() {
									Message message = new Message();
									message.what = second;
									handler.sendMessage(message);
									second--;
									// The tick that sent 0 leaves second at -1 and stops the
									// timer, so no further messages follow.
									if (second < 0) {
										timer.cancel();
										task.cancel();
									} else {
										circleProgressBar.setProgress(second);
									}
								}
							};
							timer.schedule(task, 0, 1000);

						}
					} else {
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(PasswordTokenActivity.this, getString(R.string.json_exception));
				}

			} else {
				ViewUtil.showShortToast(PasswordTokenActivity.this, getString(R.string.http_exception));
			}
		}

	}

}
