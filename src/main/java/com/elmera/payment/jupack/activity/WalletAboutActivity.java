/*
 * Shows the wallet About screen, with its title taken from a string resource and a back arrow that
 * closes the activity.
 */
package com.elmera.payment.jupack.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Description: 我的钱包-关于 页面
 */
@EActivity(R.layout.activity_wallet_about)
public class WalletAboutActivity extends Activity {

    @ViewById
    TextView  tvTitle;
    @ViewById
    ImageView ivBack;

    @AfterViews
    void initView() {
        tvTitle.setText(R.string.wallet_abount);
        // The back arrow is made visible here; tapping it calls finish.
        ivBack.setVisibility(View.VISIBLE);
    }

    @Click
    void ivBack() {
        finish();
    }
}
