/*
 * Base class for the shown screens: onCreate colours the status bar, takes the shared AppContext
 * and MobileService, builds one loading dialog, works out a numeric OS version and registers the
 * activity with AppManager, which onDestroy undoes. Each resume refreshes token info and, for a
 * member with a stored lock pattern other than "off", opens gesture verification while the static
 * AppContext.isGestureValidity is false. onRestart measures the time since AppContext.lastDate:
 * over ten minutes clears gesture validity, and seven days or more clears member data and sends
 * the user to login. Subclasses share the progress and dialog helpers.
 */
package com.elmera.payment.jupack.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.elmera.payment.jupack.AppContext;
import com.elmera.payment.jupack.AppManager;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.MobileService;
import com.elmera.payment.jupack.common.util.SharedPreferencesUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;
import com.elmera.payment.jupack.widget.LoadingProgressDialog;
import com.elmera.payment.jupack.widget.PayPwdEditDialogFragment;
import com.elmera.payment.jupack.widget.ResultDialogFragment;
import com.elmera.payment.jupack.widget.StatusBarCompat;

import java.util.Calendar;
import java.util.Date;

public class BaseActivity extends FragmentActivity
{
	/**
	 * Set in onCreate from getApplication(); subclasses and their callbacks read it after
	 * super.onCreate.
	 */
	public AppContext appContext;
	/**
	 * Shared network service; FXActivity takes its request JSON from here.
	 */
	public MobileService service;

	/**
	 * Numeric form of the OS release built in onCreate, e.g. 44 for "4.4.2".
	 */
	protected Integer version;
	/**
	 * One loading dialog per activity, created in onCreate; showProgress and stopProgress use it
	 * without a null check, so they need super.onCreate to have run first.
	 */
	Dialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		StatusBarCompat.compat(this,getResources().getColor(R.color.top_status));
		appContext = (AppContext) getApplication();
		service = MobileService.getInstance(this);
		mProgress = LoadingProgressDialog.createLoadingDialog(this, "");
		// Paired with AppManager.removeActivity in onDestroy.
		AppManager.addActivity(this);
		String release = Build.VERSION.RELEASE;
		// Drops the last two characters of a release longer than two ("4.4.2" becomes "4.4") and then
		// the dots, so "4.4.2" gives 44 and "15" gives 15.
		release = release.length() > 2 ? release.substring(0, release.length() - 2) : release;
		release = release.replace(".", "");
		version = Integer.parseInt(release);
		Log.v("version", "" + version);
		appContext.getTokenInfo();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		appContext.getTokenInfo();
		if (appContext.getPersonMember() != null)
		{
			// The key is per member ("lockPattern_" plus memberNo), and the "" default means no
			// pattern stored, which the isEmpty check below skips.
			String lock = (String) SharedPreferencesUtil.getData(this, "lockPattern_" + appContext.getPersonMember().memberNo, "");
			if (!lock.isEmpty() && !lock.equals("off"))
			{
				// The flag is static and shared by every activity; onRestart clears it after ten
				// minutes away, so the next resume asks for the gesture again.
				if (AppContext.isGestureValidity == false)
				{
					startActivity(new Intent(BaseActivity.this, GestureVerifyActivity_.class));
				}
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Dismissing on stop keeps the loading dialog from staying up once the screen is no longer
		// visible.
		if (mProgress != null)
		{
			mProgress.dismiss();
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Runs only when a time has been stored, and lastDate is set back to null at the end, so
		// each stored time is checked once.
		if (AppContext.lastDate != null)
		{
			isRunningForeground(this);
			Date nowDate = Calendar.getInstance().getTime();
			// Example: lastDate at 10:00 and now at 10:11 gives 660000 ms, which is more than
			// 600000, so gesture validity is cleared.
			boolean gestureExpired = tenMinutesPassed(AppContext.lastDate, nowDate);
			if (gestureExpired)
			{
				AppContext.isGestureValidity = false;
			}
			// Uses the same two times as the ten-minute check; on expiry the member data is
			// removed, login opens with the "fromLoading" extra and this activity finishes.
			boolean loginExpired = sevenDaysPassed(AppContext.lastDate, nowDate);
			if (loginExpired)
			{
				appContext.removeMemberInfo();
				startActivity(new Intent(BaseActivity.this, LoginActivity_.class).putExtra("fromLoading", "fromLoading"));
				finish();
			}
			AppContext.lastDate = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AppManager.removeActivity(this);
	}

	// 显示加载状态
	protected void showProgress()
	{
		// The isShowing check makes repeated calls show the dialog only once.
		if (!mProgress.isShowing())
		{
			mProgress.show();
		}
	}

	// 停止加载状态
	protected void stopProgress()
	{
		if (mProgress.isShowing())
		{
			// cancel() rather than dismiss(), so any cancel listener on the dialog also runs.
			mProgress.cancel();
		}
	}

	public void showResultDialog(String errorCode, String title, String message, String resultButton, ResultDialogFragment.DialogClickListener listener)
	{
		// Forwards to ViewUtil with this activity; the other dialog helpers below do the same.
		ViewUtil.showResultDialog(this, errorCode, title, message, resultButton, listener);
	}
	
	public void showChoosetDialog(String title, String message, String negativeButton, String positiveButton, ChooseDialogFragment.DialogClickListener listener)
	{
		ViewUtil.showChoosetDialog(this, title, message, negativeButton, positiveButton, listener);
	}
	
	public void showChoosetDialog(String title, String message, boolean isPwdType, String negativeButton, String positiveButton, ChooseDialogFragment.DialogClickListener listener)
	{
		ViewUtil.showChoosetDialog(this, title, message, isPwdType, negativeButton, positiveButton, listener);
	}
	
	public void showPayPwdEditDialog(String title, String message, String negativeButton, String positiveButton, PayPwdEditDialogFragment.DialogClickListener listener)
	{
		ViewUtil.showPayPwdEditDialog(this, title, message, negativeButton, positiveButton, listener);
	}
	
	/**
	 * Strictly more than 600000 ms (1000*60*10), so exactly ten minutes returns false. A null date
	 * or a negative difference also returns false.
	 */
	public boolean tenMinutesPassed(Date from, Date to)
	{
		boolean date_reminder = false;

		if (from != null && to != null)
		{
			long betweenDate = (to.getTime() - from.getTime());
			if (betweenDate > (1000 * 60 * 10))
			{
				date_reminder = true;
			}

		}
		return date_reminder;
	}

	/**
	 * Seven days or more, i.e. 604800000 ms (1000*60*60*24*7, which still fits in an int), so
	 * exactly seven days returns true. Null dates return false.
	 */
	public boolean sevenDaysPassed(Date from, Date to)
	{
		boolean date_reminder = false;

		if (from != null && to != null)
		{

			long betweenDate = (to.getTime() - from.getTime());

			if (betweenDate >= (1000 * 60 * 60 * 24 * 7))
				date_reminder = true;
		}
		return date_reminder;
	}

	/**
	 * Checks the top activity of the most recent task from getRunningTasks(1) and returns true
	 * when its package is this app's.
	 */
	private boolean isRunningForeground(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName()))
		{
			return true;
		}
		return false;
	}
}
