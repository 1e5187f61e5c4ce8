/*
 * Feeds a fixed list of three ad items into SupprotAdapter during construction. Each list item
 * shows the item's drawable as its background, its title and its summary text.
 */
package com.elmera.payment.jupack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;

import java.util.ArrayList;
import java.util.List;

public class GuangaoAdapter extends SupprotAdapter<GuanGao> {
	private Context ctx;
	public GuangaoAdapter(Context context) {
		super(context);
		ctx = context;
		getData();
	}
	/**
	 * Each call replaces the adapter contents with the same three entries through setData.
	 */
	public void getData(){
		List<GuanGao> list = new ArrayList<GuanGao>();
		
		int id1 = R.drawable.scrollone;
		String title1 = "霸气：他们不是太阳的后裔，他们就是太阳";
		String contet1 = "最近韩剧《太阳的后裔》火遍亚洲。由宋仲基、宋慧乔...";
		GuanGao gg1 = new GuanGao(id1, title1,contet1);
		list.add(gg1);
		
		int id2 = R.drawable.scrolltwo;
		String title2 = "写给想要跑步的人";
		String content2 = "你是不是恰巧想通过跑步来锻炼身体，或者跑步是你喜欢的一项运动...";
		GuanGao gg2 = new GuanGao(id2, title2,content2);
		list.add(gg2);
		
		int id3 = R.drawable.scrollthree;
		String title3 = "2016上半年最值得看的电影清单！不看一定后悔！";
		String content3 = "在小李子拿下了奥斯卡被刷爆了朋友圈以后，掐指一算...";
		GuanGao gg3 = new GuanGao(id3, title3,content3);
		list.add(gg3);

		setData(list);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused, but its child views are looked up again on every bind.
		View view = convertView;
		if(view == null){
			view = LayoutInflater.from(ctx).inflate(R.layout.item_guangao, null);
		}
		ImageView img = (ImageView) view.findViewById(R.id.img);
		TextView title =  (TextView) view.findViewById(R.id.title);
		TextView  count = (TextView) view.findViewById(R.id.count);

		GuanGao gg = list.get(position);
		// The drawable is set as the background, not as the image content.
		img.setBackgroundResource(gg.pngId);
		title.setText(gg.getTitle());
		count.setText(gg.getContent());
		return view;
	}
	
}
