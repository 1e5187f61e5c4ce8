/*
 * Drives a pager of banner pages. Each page image comes from a fixed drawable array, and a tap
 * opens WebDetailActivity with the URL of the HeaderInfo at the same index. setData replaces those
 * entries and refreshes the pager.
 */
package com.elmera.payment.jupack.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.activity.WebDetailActivity;
import com.elmera.payment.jupack.entity.HeaderInfo;

import java.util.ArrayList;
import java.util.List;

public class HeaderAdapter extends PagerAdapter {
	private Context ctx;
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig config;
	/**
	 * Never null: setData clears and refills it rather than replacing it.
	 */
	private List<HeaderInfo> mData = new ArrayList<HeaderInfo>();
	
	   
	public HeaderAdapter(Context ctx) {
		this.ctx = ctx;
		this.mBitmapUtils = new BitmapUtils(ctx);
	    this.config = new BitmapDisplayConfig();
	    Drawable mDrawable = ctx.getResources().getDrawable(R.drawable.scrollone);
		config.setLoadFailedDrawable(mDrawable);
		config.setLoadingDrawable(mDrawable);
	}

	public void setData(List<HeaderInfo> datas) {
		mData.clear();
		// A null argument simply leaves the list empty, which gives zero pages.
		if (null != datas)
			mData.addAll(datas);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Page n shows array entry n and a tap on it reads mData entry n, so only pages with both
		// are offered.
		return Math.min(array.length, mData.size());
	}
	
	/**
	 * The order of this array sets which drawable each page shows.
	 */
	int [] array = {R.drawable.banner,R.drawable.banner1};

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity check is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final ImageView image = new ImageView(ctx);
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP); 
		// The page is added to the container before it is returned, as PagerAdapter expects.
		container.addView(image);
		image.setBackgroundResource(array[position]);
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx,WebDetailActivity.class);
				// The "bar" extra carries the URL of the matching entry.
				intent.putExtra("bar", mData.get(position).getUrl());
				System.out.println(mData.get(position).getName()+"|"+mData.get(position).getUrl());
				ctx.startActivity(intent);
			}
		});
		return image;
	}
}
