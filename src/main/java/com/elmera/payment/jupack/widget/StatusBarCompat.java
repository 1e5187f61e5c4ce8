/*
 * Colors the status bar of an activity. On API 21 and up this is done through the window; below
 * that, a colored view as high as the status bar is inserted as the first child of the content
 * view's parent. Repeated calls find that view again by its tag and only change its color.
 */
package com.elmera.payment.jupack.widget;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 状态栏着色
 */
public class StatusBarCompat {
    /** 低版本上加入的色条的tag，避免重复添加 */
    private static final String STATUS_VIEW_TAG = "status_bar_compat_view";

    /**
     * API 21及以上直接设置窗口状态栏颜色；更低版本在content的父布局顶部加一条状态栏高度的色块。
     */
    public static void compat(Activity activity, int color) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag is cleared and the draw-system-bar-backgrounds flag is added,
            // because setStatusBarColor has no effect without the latter.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        // Nothing is done when the content view or a ViewGroup parent can't be found.
        if (content == null || !(content.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) content.getParent();
        View statusView = parent.findViewWithTag(STATUS_VIEW_TAG);
        if (statusView == null) {
            statusView = new View(activity);
            statusView.setTag(STATUS_VIEW_TAG);
            ViewGroup.LayoutParams lp;
            // The params type follows the parent, so a LinearLayout parent gets LinearLayout
            // params.
            if (parent instanceof LinearLayout) {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight(activity));
            } else {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight(activity));
            }
            // Index 0 places the colored strip before the content view.
            parent.addView(statusView, 0, lp);
        }
        statusView.setBackgroundColor(color);
    }

    /** 系统状态栏高度(px)，取不到时按25dp算 */
    private static int getStatusBarHeight(Activity activity) {
        // The height comes from the platform's dimen resource. When that is missing, 25dp is used,
        // which is 50px at density 2 after 50.5 is rounded down.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return activity.getResources().getDimensionPixelSize(resId);
        }
        return (int) (25 * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
