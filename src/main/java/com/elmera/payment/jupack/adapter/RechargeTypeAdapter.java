/*
 * Feeds a list of RechargeInfo options to a list view, one row per option, showing the recharge
 * amount and a labelled pay amount. The position field holds the single highlighted row. setSelect
 * changes it and redraws, so getView paints that row with the selected drawable and white text,
 * and every other row with the unselected drawable and a fixed blue text color. setData swaps in a
 * whole new list and redraws.
 */
package com.elmera.payment.jupack.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.entity.RechargeInfo;

import java.util.ArrayList;
import java.util.List;

public class RechargeTypeAdapter extends BaseAdapter{

	Context context;
	List<RechargeInfo> data;
	/**
	 * Index of the highlighted row. It starts at 0, so the first option is selected until
	 * setSelect is called. It is not checked against the list size, so an index outside the list
	 * highlights no row.
	 */
	int position = 0;

	public RechargeTypeAdapter(Context context) {
		this.context = context;
		// Starts with an empty list, so getCount returns 0 before setData is called.
		data = new ArrayList<RechargeInfo>();

	}

	public void setData(List<RechargeInfo> data) {
		// Keeps the caller's list reference, so later edits to that list show after the next
		// redraw; passing null makes getCount throw.
		this.data = data;
		this.notifyDataSetChanged();
	}

	public int getSelect() {
		return position;
	}

	public void setSelect(int position) {
		this.position = position;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row view is inflated and bound to a ViewHolder only when the list view has none to
		// recycle; reused views carry their holder in the tag, so the findViewById lookups run
		// once per view.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_rechargetype, null);
			ViewHolder holder = new ViewHolder();
			holder.tv_RechargeType = (TextView) convertView
					.findViewById(R.id.tv_RechargeType);
			holder.tv_youhui = (TextView) convertView
					.findViewById(R.id.tv_youhui);
			holder.layout_youhui = (LinearLayout) convertView
					.findViewById(R.id.layout_youhui);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		RechargeInfo info = data.get(position);
		holder.tv_RechargeType.setText(info.getRechargeAmount());
		holder.tv_youhui.setText("售价: " + info.getPayAmount());
		// Both branches set the background and both text colors, so a recycled view never keeps
		// the previous row's highlight.
		if (this.position == position) {
			holder.layout_youhui.setBackgroundResource(R.drawable.recharge_select);
			holder.tv_RechargeType.setTextColor(Color.WHITE);
			holder.tv_youhui.setTextColor(Color.WHITE);
		} else {
			holder.layout_youhui.setBackgroundResource(R.drawable.recharge_unselect);
			holder.tv_RechargeType.setTextColor(Color.parseColor("#6ac5f4"));
			holder.tv_youhui.setTextColor(Color.parseColor("#6ac5f4"));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_RechargeType;
		TextView tv_youhui;
		LinearLayout layout_youhui;
	}

}
