/*
 * Lists the user's wallet cards in a list view. Each row shows a card-type icon and label chosen
 * by realFlag, a loss badge chosen by lossFlag, and the card number formatted by
 * StringUtil.formatBankCardNo. setData replaces the list and redraws; getCount is 0 while no list
 * is set.
 */
package com.elmera.payment.jupack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.entity.WalletCardInfo;

import java.util.List;

public class WalletCardAdapter extends BaseAdapter {

	List<WalletCardInfo> data;
	Context context;

	public WalletCardAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<WalletCardInfo> data) {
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
		ViewHolder holder = null;
		WalletCardInfo info;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_walletcard, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.ivLossFlag = (ImageView) convertView
					.findViewById(R.id.ivLossFlag);
			holder.tvCardType = (TextView) convertView
					.findViewById(R.id.tvCardType);
			holder.tvDescribe = (TextView) convertView
					.findViewById(R.id.tvDescribe);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		info = data.get(position);

		// When realFlag is set, the auth-card icon and its label are used, otherwise the plain
		// card icon and the other label; both branches write both views, so a reused row never
		// mixes an icon from one card with the label of another.
		if (info.realFlag) {
			holder.ivIcon.setImageResource(R.drawable.wallet_ic_authcard);
			holder.tvCardType.setText("实名卡");
		} else {
			holder.ivIcon.setImageResource(R.drawable.wallet_ic_card);
			holder.tvCardType.setText("不记名卡");
		}
		// Clearing the drawable for cards that are not lost matters because row views are reused;
		// without it a loss badge drawn for an earlier card would stay visible.
		if (info.lossFlag) {
			holder.ivLossFlag.setImageResource(R.drawable.wallet_ic_lossed);
		} else {
			holder.ivLossFlag.setImageDrawable(null);
		}

		// 卡号
		holder.tvDescribe.setText(StringUtil.formatBankCardNo(info.cardNo));

		return convertView;
	}

	class ViewHolder {
		ImageView ivLossFlag;
		ImageView ivIcon;
		TextView tvCardType;
		TextView tvDescribe;
	}
}
