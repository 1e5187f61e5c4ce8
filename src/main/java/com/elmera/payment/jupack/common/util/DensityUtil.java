/*
 * Converts dp to pixels using the display density, rounding to nearest: 3dp at density 1.5 gives
 * 5px.
 */
package com.elmera.payment.jupack.common.util;

import android.content.Context;

/**
 * dp 与 px 换算。
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
