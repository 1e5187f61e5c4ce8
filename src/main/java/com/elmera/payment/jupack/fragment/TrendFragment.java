package com.elmera.payment.jupack.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.widget.ProgressWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the service-news page in a web view with its own back button in the title bar.
 */
@EFragment(R.layout.fragment_trend)
public class TrendFragment extends Fragment {
    @ViewById
    TextView tvTitle;
    @ViewById
    ProgressWebView webView;
    @ViewById
    ImageView ivBack;

    String mUrl;

    @AfterViews
    void initView() {
        tvTitle.setText(getString(R.string.trend));
        // Clearing cache and history makes each view creation start at the news page with nothing
        // to go back to.
        webView.clearCache(true);
        webView.clearHistory();

        webView.getSettings().setJavaScriptEnabled(true);
        mUrl = getString(R.string.url_service_dynamic);
        webView.loadUrl(mUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Any navigation that leaves back history switches to the detail title and shows
                // the back button.
                if (webView.canGoBack()) {
                    tvTitle.setText(getString(R.string.trend_detail));
                    ivBack.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Click
    void ivBack() {
        // Steps back one page, but resets the title and hides the button even when more history
        // remains.
        webView.goBack();
        tvTitle.setText(getString(R.string.trend));
        ivBack.setVisibility(View.GONE);
    }
}
