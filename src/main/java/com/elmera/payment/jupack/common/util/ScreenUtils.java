/*
 * Reads the display height in pixels from the resources' display metrics.
 */
package com.elmera.payment.jupack.common.util;

import android.content.Context;

/**
 * 屏幕尺寸。
 */
public class ScreenUtils {

    // 屏幕高度(px)
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
