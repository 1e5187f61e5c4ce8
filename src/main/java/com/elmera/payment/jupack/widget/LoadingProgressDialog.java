/*
 * Builds a dark rounded panel holding a spinner and an optional message entirely in code, and
 * wraps it in a title-less Dialog with a transparent window. createLoadingDialog only creates the
 * dialog; the caller shows and dismisses it.
 */
package com.elmera.payment.jupack.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：圆形进度条加一行提示文字，视图在代码中生成
 */
public class LoadingProgressDialog {

    /**
     * 点对话框外部不会关闭；msg为空时只显示进度条。
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        float density = context.getResources().getDisplayMetrics().density;
        // All sizes are in dp multiplied by density; at density 2 the 20dp padding is 40px.
        int padding = (int) (20 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth((int) (100 * density));
        GradientDrawable bg = new GradientDrawable();
        // Black at alpha 0xCC, about 80% opaque, so the screen behind shows through faintly.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        layout.setBackgroundDrawable(bg);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tvMsg = new TextView(context);
        tvMsg.setTextColor(Color.WHITE);
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvMsg.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams msgLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        msgLp.topMargin = (int) (10 * density);
        if (TextUtils.isEmpty(msg)) {
            // GONE rather than INVISIBLE, so an empty message takes no space and the spinner stays
            // centered in the panel.
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setText(msg);
        }
        layout.addView(tvMsg, msgLp);

        Dialog dialog = new Dialog(context);
        // Android requires the window feature to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Only outside touches are ignored; the back key can still cancel, since a Dialog is
        // cancelable by default.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background leaves only the rounded panel visible, without the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
