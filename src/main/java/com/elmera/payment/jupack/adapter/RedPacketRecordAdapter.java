/*
 * Lists red-packet records in a list view, either ones handed out or ones received, depending on
 * the flag given at construction. For each row, getView picks the other party's name and member
 * number according to that flag, then shows the remark, a shortened date and the amount.
 * setHeadImage then builds a head-image URL from the member number and loads it into the round
 * image view with Picasso. setData replaces the list and redraws, and getData returns that same
 * list object.
 */
package com.elmera.payment.jupack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.MobileService;
import com.elmera.payment.jupack.entity.RedPacketRecordInfo;
import com.elmera.payment.jupack.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发收的红包页面
 * 
 */
public class RedPacketRecordAdapter extends BaseAdapter {

	Context context;
	List<RedPacketRecordInfo> records;
	/**
	 * Compared with "distributed" and "received"; any other value leaves the name text untouched
	 * and loads the head image for an empty member number, while null throws at equals.
	 */
	String flag;

	public RedPacketRecordAdapter(Context context, String flag) {
		this.context = context;
		records = new ArrayList<RedPacketRecordInfo>();
		this.flag = flag;
	}

	public void setData(List<RedPacketRecordInfo> records) {
		this.records = records;
		this.notifyDataSetChanged();
	}
	
	public List<RedPacketRecordInfo> getData(){
		return records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_redpacket_record, null);
			holder = new ViewHolder();
			holder.ivHeadPhoto = (CircleImageView) convertView
					.findViewById(R.id.ivHeadPhoto);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RedPacketRecordInfo record = records.get(position);
		String memeberNo = "";
		if (flag.equals("distributed")) {
			holder.name.setText(record.receiveName + " 领的红包");
			memeberNo = record.receiveNo;
		} else if (flag.equals("received")) {
			holder.name.setText(record.distributeName + " 发的红包");
			memeberNo =record.distributeNo;
		}
		holder.content.setText(record.distributeRemark);
		// Takes the text between the first '-' and the first space, so a time shaped YYYY-MM-DD
		// hh:mm:ss shows as MM-DD; a time without a space makes substring throw.
		holder.date.setText(record.createTime.substring(
				record.createTime.indexOf('-') + 1,
				record.createTime.indexOf(' ')));
		holder.amount.setText(record.getAmt() + "元");
		setHeadImage(memeberNo, holder.ivHeadPhoto);
		return convertView;
	}

	/**
	 * The URL is the url_debug string resource, then the headImage.do path, then whatever query
	 * text MobileService.getContent returns for the member number. Picasso shows the default head
	 * drawable until the load finishes.
	 */
	void setHeadImage(String memberNo, ImageView headPhoto) {
		String url = context.getString(R.string.url_debug);
		url += "/member/headImage.do?";
		MobileService service = new MobileService(context);
		url += service.getContent(memberNo);
		Picasso picasso = Picasso.with(context);
		picasso.load(url).placeholder(R.drawable.home_ic_head).into(headPhoto);
	}

	class ViewHolder {
		CircleImageView ivHeadPhoto;
		TextView name;
		TextView content;
		TextView date;
		TextView amount;
	}

}
