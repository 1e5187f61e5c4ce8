/*
 * Shows the screen for a failed claim, choosing its artwork from the errorCode extra. Each of
 * three known codes swaps both the top and centre images for a matching pair. Any other code keeps
 * the layout's images. Unlike the other red packet screens, it extends Activity directly.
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
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 抢红包失败界面
 */
@EActivity(R.layout.activity_redpacket_failure)
public class RedPacketReceiveFailureActivity extends Activity{
	@Extra
	String errorCode;
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;	
	@ViewById
	ImageView redpacketText;	
	@ViewById
	ImageView redpacketImg;

	
	@AfterViews
	void initView(){
		tvTitle.setText(R.string.receive);
		ivBack.setVisibility(View.VISIBLE);
		// Codes are matched as exact strings. An unmatched code leaves the layout's default
		// images.
		if(errorCode.equals("mkt_rp_receive_more_than_limit")){//超过领取上限
			redpacketText.setImageResource(R.drawable.redpacket_bg_overlimit_top);
			redpacketImg.setImageResource(R.drawable.redpacket_bg_overlimit_center);
		}else if(errorCode.equals("mkt_rp_red_packet_received")){//已经领过
			redpacketText.setImageResource(R.drawable.redpacket_bg_received_top);
			redpacketImg.setImageResource(R.drawable.redpacket_bg_received_center);
		}else if(errorCode.equals("mkt_rp_distribute_status_stop")){//红包派发已停止
			redpacketText.setImageResource(R.drawable.redpacket_bg_stop_top);
			redpacketImg.setImageResource(R.drawable.redpacket_bg_stop_center);
		}
	}
	
	@Click
	void ivBack(){
		finish();
	}
}
