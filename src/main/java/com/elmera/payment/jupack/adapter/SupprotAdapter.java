package com.elmera.payment.jupack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器基类: holds the rows and an inflater; subclasses only write getView.
 */
public abstract class SupprotAdapter<T> extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> list = new ArrayList<T>();

	public SupprotAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 设置数据. The rows are copied, so later changes to the caller's list show only after the
	 * next setData; null clears the list.
	 */
	public void setData(List<T> data) {
		list.clear();
		if (data != null) {
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
