/*
 * Shows the repair result screen: the back bar just closes it, while the done button opens
 * BXActivity again and closes this one.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.R;

public class BXResultActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout wyBack;
    TextView wy_over;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wy_success);
        init();
    }

    private void init() {
        wyBack = (LinearLayout) findViewById(R.id.wyBack);
        wy_over = (TextView) findViewById(R.id.wy_over);
        wyBack.setOnClickListener(this);
        wy_over.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.wyBack: // 返回
                finish();
                break;
            case R.id.wy_over: // 完成
                // Done starts a fresh BXActivity, because that screen finished itself when it
                // opened the form, so there is none to go back to.
                startActivity(new Intent(this, BXActivity.class));
                finish();
                break;


        }

    }
}
