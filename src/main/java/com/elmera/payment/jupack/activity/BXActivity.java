/*
 * Shows the repair entry screen: the back bar closes it, and the apply button opens BXSQActivity.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elmera.payment.jupack.R;

public class BXActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout wyBack;
    Button wySQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wy);
        init();
    }

    void init() {
        wyBack = (LinearLayout) findViewById(R.id.wyBack);
        wyBack.setOnClickListener(this);
        wySQ = (Button) findViewById(R.id.wySQ);
        wySQ.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.wyBack:
                finish();
                break;
            case R.id.wySQ:
                // Finishing right after starting the form removes this screen from the back stack,
                // so leaving the form does not return here.
                startActivity(new Intent(this, BXSQActivity.class));
                finish();
                break;
        }

    }
}
