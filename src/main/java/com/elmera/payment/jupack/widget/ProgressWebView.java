/*
 * Adds a thin horizontal ProgressBar as a child of the WebView and drives it from a
 * WebChromeClient installed during construction. The bar shows while a page loads and hides at
 * 100. onScrollChanged moves it with the scroll offset so it stays at the top of the visible area.
 */
package com.elmera.payment.jupack.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带细进度条的WebView，进度条跟随页面加载进度，加载完隐藏
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
    private ProgressBar progressBar;

    public ProgressWebView(Context context) {
        super(context);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // 3dp rounded to the nearest pixel; at density 1.5 that is 4.5 + 0.5 = 5px.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
        // WebView lays out its children as an AbsoluteLayout, so the x and y in these params place
        // the bar.
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height, 0, 0));
        // Setting another WebChromeClient on this view later replaces this one and stops the bar
        // from updating.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    // Shows the bar again when a new load starts after an earlier load hid it.
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // 进度条随页面滚动保持在可见区域顶部
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        // The bar is positioned in content coordinates, so it takes the scroll offset to stay at
        // the visible top.
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
