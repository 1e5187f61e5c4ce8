/*
 * Screen showing an image with an options panel. The right title text and a tap on the image both
 * toggle linOption, and cancel closes it. Save decodes the QR code drawable, writes it through
 * ViewUtil as feedback.png, asks the gallery to pick up that path, shows a toast and closes the
 * panel.
 */
package com.elmera.payment.jupack.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.util.ViewUtil;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener
{
	ImageView ivBack;
	TextView ivOption;
	Button btSaveAlbum, btCancel;
	LinearLayout linOption;
	/**
	 * Mirrors linOption's visibility; each branch that changes one also sets the other, keeping
	 * the toggles in step.
	 */
	boolean isShowOption;
	ImageView response;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);
		ivOption = (TextView) findViewById(R.id.tvRight);
		ivOption.setText("保存");
		ivOption.setOnClickListener(this);
		btSaveAlbum = (Button) findViewById(R.id.btSaveAlbum);
		btSaveAlbum.setOnClickListener(this);
		btCancel = (Button) findViewById(R.id.btCancel);
		btCancel.setOnClickListener(this);
		linOption = (LinearLayout) findViewById(R.id.linOption);
		response = (ImageView) findViewById(R.id.response);
		response.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ivBack:
			finish();
			break;
		case R.id.tvRight:
			// The tvRight text and the response image run the same toggle, so either one opens or
			// closes the panel.
			isShowOption = !isShowOption;
			if (isShowOption)
				linOption.setVisibility(View.VISIBLE);
			else
				linOption.setVisibility(View.GONE);
			break;
		case R.id.btCancel:
			// Hides the panel and clears isShowOption, so the next toggle opens it again.
			isShowOption = false;
			linOption.setVisibility(View.GONE);
			break;
		case R.id.response:
			isShowOption = !isShowOption;
			if (isShowOption)
				linOption.setVisibility(View.VISIBLE);
			else
				linOption.setVisibility(View.GONE);
			break;

		case R.id.btSaveAlbum:
			// The bitmap is decoded from resources on each tap, not kept between taps.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.feedback_2dimensioncode);
			ViewUtil.SaveBitmap(bitmap, "feedback.png");
			// The path's file name matches the "feedback.png" given to SaveBitmap, so changing one
			// name means changing both.
			ViewUtil.updateGallery("/sdcard/fuzhifu/feedback.png", this);
			ViewUtil.showShortToast(this, "二维码保存成功");
			isShowOption = false;
			linOption.setVisibility(View.GONE);
			break;
		}
	}

}
