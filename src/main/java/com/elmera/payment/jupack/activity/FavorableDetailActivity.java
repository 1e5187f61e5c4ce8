/*
 * Detail screen for one FavorableInfo received as the "info" extra, the same key FavorableActivity
 * puts it under. iniView fills the title, activity name, date range, merchant and remark.
 */
package com.elmera.payment.jupack.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.entity.FavorableInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_favorable_detail)
public class FavorableDetailActivity extends BaseActivity
{
	@Extra
	FavorableInfo info;
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;
	@ViewById
	TextView tvName;
	@ViewById
	TextView tvDate;
	@ViewById
	TextView tvBusiness;
	@ViewById
	TextView tvRemark;

	@AfterViews
	void iniView()
	{
		tvTitle.setText(getString(R.string.favorable_detail));
		ivBack.setVisibility(View.VISIBLE);
		tvName.setText(info.activityName);
		// Keeps the text before the first space of each date-time, so values in "yyyy-MM-dd
		// HH:mm:ss" form show only the day. A value with no space gives indexOf -1, and substring
		// throws.
		tvDate.setText(info.activityBeginDate.substring(0, info.activityBeginDate.indexOf(' ')) + "  至  " + info.activityEndDate.substring(0, info.activityEndDate.indexOf(' ')));
		tvBusiness.setText(info.merchantName);
		tvRemark.setText(info.remark);
	}

	@Click
	void ivBack()
	{
		finish();
	}
}
