/*
 * Shows discount goods with title, current price, original price, discount label and a picture
 * loaded from pic_url through xUtils BitmapUtils. The same placeholder drawable is shown while the
 * picture loads and when loading fails. The items themselves live in SupprotAdapter.
 */
package com.elmera.payment.jupack.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.entity.JiuJiuJson;

public class JiujiuAdapter extends SupprotAdapter<JiuJiuJson.JiuJiuItem> {
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mBitmapDisplayConfig;
	public JiujiuAdapter(Context context) {
		super(context);
		mBitmapUtils = new BitmapUtils(context);
	    // A single display config is shared by every row, so all rows use the same placeholder.
	    mBitmapDisplayConfig = new BitmapDisplayConfig();
	    Drawable mDrawable = context.getResources().getDrawable(R.drawable.scrollone);
	    mBitmapDisplayConfig.setLoadFailedDrawable(mDrawable);
	    mBitmapDisplayConfig.setLoadingDrawable(mDrawable);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null){
			view = inflater.inflate(R.layout.item_jiukuaijiu, null);
		}
		ImageView img = (ImageView) view.findViewById(R.id.img);
		TextView title =  (TextView) view.findViewById(R.id.title);
		TextView  price = (TextView) view.findViewById(R.id.price);
		TextView orignPrice = (TextView) view.findViewById(R.id.orignPrice);
		TextView discount = (TextView) view.findViewById(R.id.discount);
		// The typed item comes from SupprotAdapter's getItem.
		JiuJiuJson.JiuJiuItem item = getItem(position);
		title.setText(item.title);
		price.setText("￥"+item.now_price);
		orignPrice.setText("原价："+item.origin_price);
		// A discount of 5 is shown as "5折".
		discount.setText(item.discount+"折");
		// Because views are recycled, each bind loads the picture again into the reused ImageView.
		mBitmapUtils.display(img, item.pic_url, mBitmapDisplayConfig);
		return view;
	}
}
