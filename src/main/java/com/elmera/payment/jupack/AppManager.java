/*
 * Keeps a static stack of open activities, shared by all callers under one lock, so screens can be
 * closed in batches or all at once.
 */
package com.elmera.payment.jupack;

import android.app.Activity;
import android.content.Intent;

import java.util.Stack;

/**
 * 界面栈管理：记录打开的界面，用于一次关闭多个界面或退出应用。
 */
public class AppManager {
    private static final Stack<Activity> activityStack = new Stack<Activity>();

    public static synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 关闭栈顶 n 个界面，next 不为空时由原栈顶界面启动它（已在栈中的会被带到前面）。
     */
    public static synchronized void removeActivity(int n, Class<?> next) {
        // The top is read before popping so it can still launch next. For example, with A, B, C on
        // the stack and n = 2, C and B are finished and C starts next with CLEAR_TOP.
        Activity top = activityStack.isEmpty() ? null : activityStack.peek();
        for (int i = 0; i < n && !activityStack.isEmpty(); i++) {
            Activity activity = activityStack.pop();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        if (next != null && top != null) {
            Intent intent = new Intent(top, next);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            top.startActivity(intent);
        }
    }

    // 关闭所有界面
    public static synchronized void finishAll() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
