/*
 * Shows the signed-in member's profile from `appContext`: name, masked ID card number, and the
 * mobile number both in full and masked. The head photo is rebuilt from the server on every
 * resume. Clicks open the photo editor, real-name authentication, the QR code screen, or mobile
 * verification.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.MobileService;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.widget.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {

	@ViewById
	CircleImageView ivHeadPhoto;
	@ViewById
	LinearLayout relPhoto,relQRCode,relModifyMobile;
	@ViewById
	TextView tvTitle,tvUserName,tvMobileNo,tvIdentityCardNo,tvMobile;
	@ViewById
	ImageView ivBack;

	@AfterViews
	void iniView(){
		tvTitle.setText(getString(R.string.user_info));
		ivBack.setVisibility(View.VISIBLE);
		// Only members who passed real-name authentication show their name and masked ID card
		// number; for others `tvIdentityCardNo` keeps its layout text.
		if (appContext.getPersonMember().nameAuthentication) {
			tvUserName.setText(appContext.getPersonMember().memberName);
			tvIdentityCardNo.setText(StringUtil
					.coverIdentityCardNo(appContext.getPersonMember().certNo));
		} else {
			tvUserName.setText("未实名认证");
		}
		
		// The same number appears twice: in full here, and masked through `coverMobileNo` on the
		// next line.
		tvMobileNo.setText(appContext.getPersonMember().mobile);
		tvMobile.setText(StringUtil.coverMobileNo(appContext.getPersonMember().mobile));
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The head-photo URL is built and loaded on every resume rather than once in `iniView`,
		// using the same pattern as the transfer list: resource base, path, then `getContent` of
		// the `memberNo`.
		String photoUrl = getString(R.string.url_debug);
		photoUrl += "/member/headImage.do?";
		photoUrl += new MobileService(this).getContent(appContext.getPersonMember().memberNo);
		
		Picasso picasso = Picasso.with(this);
		picasso.load(photoUrl).placeholder(R.drawable.home_ic_head).into(ivHeadPhoto);
	}

	@Click
	void ivBack(){
		finish();
	}
	
	@Click
	void ivHeadPhoto(){
		startActivity(new Intent(UserInfoActivity.this, UserPhotoActivity_.class));
	}
	
	@Click
	void tvUserName(){
		// Authenticated members go to the photo screen; the rest are sent to real-name
		// authentication.
		if(appContext.getPersonMember().nameAuthentication){
			startActivity(new Intent(UserInfoActivity.this, UserPhotoActivity_.class));
		}else{
			startActivity(new Intent(UserInfoActivity.this, RealNameAuthActivity_.class));
		}
	}
	
	/**
	 * AndroidAnnotations binds this handler to the view whose id matches the method name.
	 */
	@Click
	void modiyPhoto(){
		startActivity(new Intent(UserInfoActivity.this, UserPhotoActivity_.class));
	}
	
	@Click
	void relQRCode(){
		startActivity(new Intent(UserInfoActivity.this, UserQRCodeActivity_.class));
	}
	@Click
	void relModifyMobile(){
		Intent intent = new Intent();
		// The `mobileModify` source tag tells `MobileVerifyActivity_` which flow it is serving.
		intent.putExtra("comeFrom","mobileModify");
		intent.setClass(UserInfoActivity.this, MobileVerifyActivity_.class);
		startActivity(intent);
	}
}
