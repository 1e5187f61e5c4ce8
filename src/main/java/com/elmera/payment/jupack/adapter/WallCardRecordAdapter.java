/*
 * Renders wallet-card transaction records in a list view, reading public fields of WallCardRecord.
 * Each row shows a direction label with the other party, a signed and colored amount, the trade
 * time and the status. setData replaces the list and redraws; before that, getCount reports 0.
 */
package com.elmera.payment.jupack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.entity.WallCardRecord;

import java.util.List;

public class WallCardRecordAdapter extends BaseAdapter {

	Context context;
	List<WallCardRecord> data;

	public WallCardRecordAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<WallCardRecord> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		WallCardRecord info;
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
		holder = (ViewHolder) convertView.getTag();
		info = data.get(position);
		String sign = null, prefix = null;
		// inFlag switches the prefix label, the sign and the orange or green amount color
		// together; every branch sets all three, so recycled views are fully repainted.
		if (info.inFlag) {
			prefix = "收入 | ";
			sign = "+";
			holder.txAmount.setTextColor(context.getResources().getColor(R.color.orange));
		} else {
			prefix = "支出 | ";
			sign = "-";
			holder.txAmount.setTextColor(context.getResources().getColor(R.color.green));
		}
	
		// The prefix ends in " | ", so the text reads as label, bar, then the other side's name.
		holder.txBusiness.setText(prefix + info.tradeOtherSide);
		holder.txAmount.setText(sign + info.getAmt());
		// The trade time is shown whole, unlike the bill list, which trims it to date and time
		// parts.
		holder.txDate.setText(info.tradeTime);
		holder.txStatus.setText(info.status);
		
		return convertView;
	}

	class ViewHolder {
		TextView txBusiness;
		TextView txAmount;
		TextView txDate;
		TextView txStatus;
	}
}
