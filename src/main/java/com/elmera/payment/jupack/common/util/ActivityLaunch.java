/*
 * Helpers for moving between activities: one starts an activity with a Bundle attached, one reads
 * the class name of the activity on top of the current task, and one finishes an activity with a
 * zoom animation.
 */
package com.elmera.payment.jupack.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elmera.payment.jupack.R;

/**
 * 打开activity
 */
public class ActivityLaunch {

    public static boolean gestureBeforLoding = true;
	/**
	 * 无动画跳转
	 */
	public static void startActivity(Context ctx, Class<?> cls, Bundle ble) {
		Intent intent = new Intent(ctx, cls);
		// The bundle is stored under the extra key "ble", so the started activity must read it
		// back with getBundleExtra("ble").
		intent.putExtra("ble", ble);
		ctx.startActivity(intent);
	}

    //获取最后一个Activity
    public String getRunningActivityName(Context ctx){
        ActivityManager activityManager=(ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most one task; if the list is empty, get(0) throws
        // IndexOutOfBoundsException.
        return activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
    }

	/**
	 * 以普通动画关闭当前activity
	 */
	public static void finishActivityAnimation(Context ctx) {
        // The context passed in must really be an Activity, or this cast throws
        // ClassCastException.
        Activity aty = (Activity) ctx;
        aty.finish();
        // Called after finish(), so the zoom pair replaces the default transition for the closing
        // activity.
        aty.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

}
