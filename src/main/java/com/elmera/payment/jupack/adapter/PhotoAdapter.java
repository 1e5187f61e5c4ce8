/*
 * Shows the chosen photos followed by one trailing "add" tile; tapping that tile calls openPuck on
 * the IPhotoPuck listener. setData swaps in the photo list and refreshes.
 */
package com.elmera.payment.jupack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.entity.PhotoUrl;
import com.elmera.payment.jupack.interf.IPhotoPuck;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {
	
	Context context;
	LayoutInflater inflater;
	public IPhotoPuck mIPhotoPuck;
	/**
	 * Must never be set to null, because getCount calls size on it.
	 */
	List<PhotoUrl> list = new ArrayList<PhotoUrl>();
	
	public PhotoAdapter(Context ctx) {
		context = ctx;
		inflater = LayoutInflater.from(context);
	}

	public void setIPhotoPuckOnClickListener(IPhotoPuck mIPhotoPuck) {
		this.mIPhotoPuck = mIPhotoPuck;
	}
	/**
	 * 设置数据
	 * @param list
	 */
	public void setData(List<PhotoUrl> list){
		this.list = list;
		PhotoAdapter.this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// For example, 3 photos give 4 positions: 0 to 2 are photos and 3 is the add tile; an
		// empty list gives only the add tile.
		return list.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// the last position is the "add" button and has no item
		return (position >= 0 && position < list.size())?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// The add tile is the position equal to the list size. convertView is ignored, so a
		// recycled add tile is never rebound as a photo, or the reverse.
		if(list.size() != 0 && list.size() != position){
			view  = inflater.inflate(R.layout.photo_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.photo);
			PhotoUrl bean = list.get(position);
			image.setImageBitmap(bean.getmBitmap());
			
		}else{
			view = inflater.inflate(R.layout.photo_item_add, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.photo_add);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// setIPhotoPuckOnClickListener must be called before the tile is tapped.
					mIPhotoPuck.openPuck();
				}
			});
		}
		return view;
	}

}
