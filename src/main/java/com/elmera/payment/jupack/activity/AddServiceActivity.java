/*
 * Shows a menu of extra services and opens the matching screen for each tapped entry. init sets
 * this activity as click listener on the back button and on every layout listed in array, and
 * onClick then routes by view id. Four entries share TakeOutActivity and differ only in the typeId
 * (1 to 4) and title extras they pass.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.util.ViewUtil;

public class AddServiceActivity extends BaseActivity implements View.OnClickListener {

    // 头
    TextView tvTitle;
    ImageView ivBack;
    /**
     * Each id must name a RelativeLayout in add_menu_service, since init casts every one of them
     * to that type before attaching the listener.
     */
    int array[] = new int[]{R.id.add_serviceHF, R.id.add_serviceWM, R.id.add_serviceWY, R.id.add_serviceFX, R.id.add_serviceHB, R.id.add_serviceBGYP, R.id.add_serviceXWC, R.id.add_serviceDG};
    /**
     * Extra keys read by TakeOutActivity. typeId 1 goes with takeout, 2 with office supplies, 3
     * with fruit and afternoon tea, and 4 with campus purchasing, matching the titles sent
     * alongside.
     */
    String TYPE_Id = "typeId"; //WM标识
    String TITLE = "title";//wm  标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_menu_service);
        init();
    }

    private void init() {

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("更多服务");
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        for (int i = 0; i < array.length; i++) {
            RelativeLayout img = (RelativeLayout) findViewById(array[i]);
            img.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_serviceHF:    //话费
                // Recharge, repair, renovation and red packet entries open their screens without
                // extras.
                startActivity(new Intent(this, MobileRechargeActivity_.class));
                break;
            case R.id.add_serviceWM:   //外卖
                Intent intentWM = new Intent(this, TakeOutActivity.class);
                intentWM.putExtra(TYPE_Id, 1);
                intentWM.putExtra(TITLE, "外卖");
                startActivity(intentWM);
                break;
            case R.id.add_serviceWY:   //维修
                startActivity(new Intent(this, BXActivity.class));
                break;
            case R.id.add_serviceFX:  //翻新
                startActivity(new Intent(this, FXActivity.class));
                break;
            case R.id.add_serviceHB:  //红包
                startActivity(new Intent(this, RedPacketActivity_.class));
                break;
            // Shows a coming-soon toast instead of opening a screen.
            case R.id.add_serviceJS:  //洗衣
                ViewUtil.showShortToast(this, "敬请期待!");
                break;
            case R.id.add_serviceBGYP:  //办公用品
                Intent intentBGYP = new Intent(this, TakeOutActivity.class);
                intentBGYP.putExtra(TYPE_Id, 2);
                intentBGYP.putExtra(TITLE, "办公用品");
                startActivity(intentBGYP);
                break;
            case R.id.add_serviceXWC:  //下午茶
                Intent intentXWC = new Intent(this, TakeOutActivity.class);
                intentXWC.putExtra(TYPE_Id, 3);
                intentXWC.putExtra(TITLE, "水果、下午茶");
                startActivity(intentXWC);
                break;
            case R.id.add_serviceDG:  //代购
                Intent intentDG = new Intent(this, TakeOutActivity.class);
                intentDG.putExtra(TYPE_Id, 4);
                intentDG.putExtra(TITLE, "园区代购");
                startActivity(intentDG);
                break;


            case R.id.ivBack:
                finish();
                break;

        }


    }
}
