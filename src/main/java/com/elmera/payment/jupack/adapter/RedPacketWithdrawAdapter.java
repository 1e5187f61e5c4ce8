/*
 * Lists red packet withdrawal records in listitem_trade rows: a label with the trade number, the
 * amount prefixed with "-" in green, the start time and the status. setData keeps the caller's
 * list itself rather than a copy, then refreshes the view.
 */
package com.elmera.payment.jupack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.entity.RedPacketWithdrawInfo;

import java.util.List;

/**
 * 红包提现记录
 */
public class RedPacketWithdrawAdapter extends BaseAdapter {

	Context context;
	/**
	 * Held by reference, unlike SupprotAdapter's copied list, so changes the caller makes show at
	 * the next refresh.
	 */
	List<RedPacketWithdrawInfo> data;

	public RedPacketWithdrawAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<RedPacketWithdrawInfo> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// data stays null until setData, so the count is 0 until then.
		return data == null ? 0 : data.size();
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
		ViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_trade, null);
			holder = new ViewHolder();
			holder.txBusiness = (TextView) convertView
					.findViewById(R.id.txBusiness);
			holder.txAmount = (TextView) convertView
					.findViewById(R.id.txAmount);
			holder.txDate = (TextView) convertView.findViewById(R.id.txDate);
			holder.txStatus = (TextView) convertView
					.findViewById(R.id.txStatus);
			convertView.setTag(holder);
		}
		// The tag is read on both branches, so a freshly inflated row picks up the holder that was
		// just set.
		holder = (ViewHolder) convertView.getTag();
		// The ListView only asks for positions below getCount, so data is non-null here.
		RedPacketWithdrawInfo info = data.get(position);
		// A withdrawal moves money out of the red packet balance, so it is shown as "-" in green
		// like the expense rows of WallCardRecordAdapter.
		holder.txBusiness.setText("红包提现 | " + info.tradeNo);
		holder.txAmount.setTextColor(context.getResources().getColor(R.color.green));
		// getAmt's text is shown as-is after the sign; no formatting happens here.
		holder.txAmount.setText("-" + info.getAmt());
		holder.txDate.setText(info.beginTime);
		holder.txStatus.setText(info.tradeStatus);
		return convertView;
	}

	class ViewHolder {
		TextView txBusiness;
		TextView txAmount;
		TextView txDate;
		TextView txStatus;
	}
}
