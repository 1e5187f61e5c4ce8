/*
 * Shows promotion entries as a title line plus a validity period that keeps only the date part of
 * the begin and end times. setData replaces the list and refreshes the view, and getCount reports
 * zero until it is first called.
 */
package com.elmera.payment.jupack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.entity.FavorableInfo;

import java.util.List;

public class FavorableAdapter extends BaseAdapter {
	List<FavorableInfo> data;
	Context context;

	public FavorableAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<FavorableInfo> data) {
		this.data = data;
		FavorableAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the FavorableInfo entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_favorable, null);
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);

			convertView.setTag(viewHolder);
		} 

		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// Both dates must be non-null, or indexOf below throws.
		final FavorableInfo info = data.get(position);
		String sTime = info.activityBeginDate;
		String eTime = info.activityEndDate;
		// keep only the date part before the first space
		int sEnd = sTime.indexOf(' ');
		int eEnd = eTime.indexOf(' ');
		// With no space the whole begin or end time is shown unchanged.
		if (sEnd < 0) {
			sEnd = sTime.length();
		}
		if (eEnd < 0) {
			eEnd = eTime.length();
		}
		viewHolder.tvTitle.setText(info.activityName);
		// For example, a begin time of "2016-05-01 10:00:00" appears as "2016-05-01".
		viewHolder.tvContent.setText(" 活动有效期："+sTime.substring(0, sEnd)+"  至  "+eTime.substring(0, eEnd));
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
	}
}
