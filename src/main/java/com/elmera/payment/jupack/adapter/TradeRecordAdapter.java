/*
 * Shows bill entries (TradeInfo) in a list view. Each row has the trade description, an amount
 * signed and colored by direction, and the date and time cut out of the trade time. The row icon
 * comes from BankImage when the entry has an org code, from a Picasso head-image load for TRANSFER
 * entries, and is cleared otherwise. The list stays null until setData, and getCount reports 0 in
 * the meantime.
 */
package com.elmera.payment.jupack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.MobileService;
import com.elmera.payment.jupack.common.util.BankImage;
import com.elmera.payment.jupack.entity.TradeInfo;
import com.elmera.payment.jupack.widget.CircleImageView;

import java.util.List;

/**
 * 账单明细
 * 
 */
public class TradeRecordAdapter extends BaseAdapter {

	Context context;
	List<TradeInfo> data;

	public TradeRecordAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<TradeInfo> data) {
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
		TradeInfo info;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_trade_zhucan, null);
			holder = new ViewHolder();
			holder.bill_tridation = (TextView) convertView
					.findViewById(R.id.bill_tridation);
			holder.bill_Amount = (TextView) convertView
					.findViewById(R.id.bill_Amount);
			holder.bill_date = (TextView) convertView
					.findViewById(R.id.bill_date);
			holder.bill_time = (TextView) convertView
					.findViewById(R.id.bill_time);
			holder.imageView = (CircleImageView) convertView
					.findViewById(R.id.bill_photo);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		info = data.get(position);
		String sign = null;
		// Incoming entries get a plus sign and orange, outgoing ones a minus and green; both
		// branches set the color so a recycled view is repainted.
		if (info.isInFlag()) {
			sign = "+";
			holder.bill_Amount.setTextColor(context.getResources().getColor(R.color.orange));
		} else {
			sign = "-";
			holder.bill_Amount.setTextColor(context.getResources().getColor(R.color.green));
		}
		holder.bill_tridation.setText(info.getTradeInfo());
		holder.bill_Amount.setText(sign + info.getAmt());
		// getArray splits the trade time on spaces. From YYYY-MM-DD hh:mm:ss, dropping the date's
		// first five characters gives MM-DD, and the first five characters of the time give hh:mm.
		// A time with no space makes index [1] throw.
		holder.bill_date.setText(getArray(info.getTradeTime())[0].substring(5));
		holder.bill_time.setText(getArray(info.getTradeTime())[1].substring(0, 5));
		// The org code is checked first, so an entry with both an org code and the TRANSFER type
		// shows the bank icon. The last branch clears the image so a reused view keeps no earlier
		// picture.
		if(info.getOrgCode() != null){
			int id = BankImage.getBankImageId(info.getOrgCode());
			holder.imageView.setImageResource(id);
			System.out.println("---->银行卡Code:"+info.getOrgCode());
		}else if(info.getOrderType().equals("TRANSFER")){
			// Appending "" turns the member number into a string whatever its type.
			loadImage(holder.imageView, info.getMemberNo()+"");
		}else{
			holder.imageView.setImageDrawable(null);
		}
		return convertView;
	}

	/**
	 * Builds the same URL as the red-packet list: the url_debug resource, the headImage.do path,
	 * then MobileService.getContent's text for the member number.
	 */
	public void loadImage(CircleImageView imageView,String memberNo){
		// 拼接url
		String photoUrl = context.getString(R.string.url_debug);
		photoUrl += "/member/headImage.do?";
		MobileService instance = new MobileService(context);
		photoUrl += instance.getContent(memberNo);

		Picasso picasso = Picasso.with(context);
		picasso.load(photoUrl).placeholder(R.drawable.home_ic_head)
				.into(imageView);
	}
	
	/**
	 * Splits on single spaces, so two spaces in a row yield an empty element that shifts the date
	 * and time indexes.
	 */
	public String[] getArray(String  tradeTime) { 
		return tradeTime.split(" ");
		
	}
	
	
	class ViewHolder {
		CircleImageView imageView;
		TextView bill_tridation;
		TextView bill_Amount;
		TextView bill_date;
		TextView bill_time;
	}
}
