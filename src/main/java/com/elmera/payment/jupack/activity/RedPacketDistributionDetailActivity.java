/*
 * Shows one sent red packet and who claimed it, taken from the RedPacketRecordInfo extra. The
 * receiver's head photo URL is the url_debug string plus "/member/headImage.do?" and the query
 * that MobileService.getContent builds from receiveNo. If a PNG named after receiveNo already
 * exists under the sdcard images folder, it is decoded and shown. Otherwise ImageAsyncDownLoad
 * fetches it into ivHeadPhoto. The text fields are then filled straight from the record.
 */
package com.elmera.payment.jupack.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.ImageAsyncDownLoad;
import com.elmera.payment.jupack.common.net.MobileService;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.entity.RedPacketRecordInfo;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 已发红包详情
 */
@EActivity(R.layout.activity_redpacket_distributiondetail)
public class RedPacketDistributionDetailActivity extends BaseActivity{
	@Extra
	RedPacketRecordInfo redpacketInfo;
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;
	@ViewById
	ImageView ivHeadPhoto;
	@ViewById
	TextView tvReceiveName;
	@ViewById
	TextView tvReceiveMobile;
	@ViewById
	TextView tvReceiveMessage;
	@ViewById
	TextView tvReceiveTime;
	@ViewById
	TextView tvDistributeAmount;
	@ViewById
	TextView tvDistributeTime;
	@ViewById
	TextView tvDistributeMessage;
	@ViewById
	View top_view;
	
	@AfterViews
	void initView(){
		tvTitle.setText("红包详情");
		ivBack.setVisibility(View.VISIBLE);
		
		String getContent = "";
		try {
			// If getContent throws, the query stays empty, and the URL is still built and used.
			getContent = new MobileService(this).getContent(redpacketInfo.receiveNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String photoUrl = getString(R.string.url_debug) + "/member/headImage.do?" + getContent;
		Log.v("personInfo_photoUrl=", photoUrl);
		
		// The cache file is named after the receiver's number, the same name handed to the
		// downloader below.
		String imgPath = "/sdcard/fuzhifu/images//" + redpacketInfo.receiveNo + ".png";
		File imgFile = new File(imgPath); 
		if(!imgFile.exists()){
			new ImageAsyncDownLoad().execute(1, photoUrl, redpacketInfo.receiveNo + ".png", ivHeadPhoto);
		}else{
			// Decoding runs on the UI thread, unlike the download branch.
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
			ivHeadPhoto.setImageBitmap(bitmap);
		}
		tvReceiveName.setText(redpacketInfo.receiveName);
		tvReceiveMobile.setText(StringUtil.coverMobileNo(redpacketInfo.receiveMobile));
		
		// A null remark leaves the layout's default text in place.
		if(redpacketInfo.receiveRemark != null){
			tvReceiveMessage.setText(redpacketInfo.receiveRemark);
		}
		tvReceiveTime.setText(redpacketInfo.receiveTime);
		// The amount from getAmt() is shown with the 元 suffix appended.
		tvDistributeAmount.setText(redpacketInfo.getAmt()+"元");
		tvDistributeMessage.setText(redpacketInfo.distributeRemark);
		tvDistributeTime.setText(redpacketInfo.createTime);
	}
	
	@Click
	void ivBack(){
		finish();
	}
}
