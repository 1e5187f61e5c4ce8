/*
 * Binds each MessageInfo from SupprotAdapter's list into an item_message row, reusing rows through
 * a ViewHolder kept in the view's tag. Unread rows show ivUnread and bold content text. Read rows
 * hide the dot with INVISIBLE, which keeps its space in the layout, and use the normal typeface.
 */
package com.elmera.payment.jupack.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.entity.MessageInfo;

/**
 * 我的消息列表: content and date of each message, with a dot and bold text while unread.
 */
public class MessageAdapter extends SupprotAdapter<MessageInfo> {

	public MessageAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message, null);
			holder = new ViewHolder();
			holder.ivUnread = (ImageView) convertView.findViewById(R.id.ivUnread);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			// Storing the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem here is SupprotAdapter's typed getter, so no cast is needed.
		MessageInfo info = getItem(position);
		holder.tvContent.setText(info.content);
		holder.tvDate.setText(info.createDate);
		// Both states are set every time because rows are recycled.
		if (info.readed) {
			holder.ivUnread.setVisibility(View.INVISIBLE);
			holder.tvContent.setTypeface(Typeface.DEFAULT);
		} else {
			holder.ivUnread.setVisibility(View.VISIBLE);
			holder.tvContent.setTypeface(Typeface.DEFAULT_BOLD);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivUnread;
		TextView tvContent;
		TextView tvDate;
	}
}
