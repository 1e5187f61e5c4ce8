/*
 * Binds address rows to list items that show consignee, phone and address, plus a default-address
 * toggle, an edit link and a delete link. The rows and the inflater are inherited from
 * SupprotAdapter. Toggle taps and confirmed deletes go to the static IAddressOption listener, so
 * setOnListener must be called before any of them. Edit starts AddEditActivity with the tapped
 * row. Delete first asks for confirmation in a dialog.
 */
package com.elmera.payment.jupack.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.activity.AddEditActivity;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.AddressInfo;
import com.elmera.payment.jupack.interf.IAddressOption;
import com.elmera.payment.jupack.widget.ChooseDialogFragmentZC;

public class AddressAdapter extends SupprotAdapter<AddressInfo.Rows> {
	/**
	 * Static, so it is shared by every AddressAdapter instance, and the last setOnListener call
	 * wins; it stays null until that call.
	 */
	public static IAddressOption iAddressInterfac;
	public static void setOnListener(IAddressOption listener) {
		iAddressInterfac = listener;
	}
	/**
	 * Kept for starting AddEditActivity and cast to Activity for the delete dialog, so the adapter
	 * must be built with an Activity.
	 */
	Context ctx;
	public AddressAdapter(Context context) {
		super(context);
		this.ctx = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A recycled item reuses the ViewHolder stored in its tag and skips inflating and lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.address_item, null);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.name);
			viewHolder.tvMobile = (TextView) convertView
					.findViewById(R.id.phone);
			viewHolder.tvAddress = (TextView) convertView
					.findViewById(R.id.address);
			viewHolder.setDefulat = (ImageView) convertView
					.findViewById(R.id.setDefulat);
			viewHolder.tvEdit = (TextView) convertView
					.findViewById(R.id.address_edit);
			viewHolder.tvDelete = (TextView) convertView
					.findViewById(R.id.address_delete);
			viewHolder.text = (TextView) convertView
					.findViewById(R.id.text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.tvName.setText(list.get(position).getConsignee());
		viewHolder.tvMobile.setText(list.get(position).getPhoneNo());
		viewHolder.tvAddress.setText(list.get(position).getAddress());
	
		// "Y" marks the default row, which gets the selected icon and no click handling; a null
		// flag here throws.
		if(list.get(position).getDefaltAddress().equals("Y")){
			viewHolder.text.setText("默认地址");
			viewHolder.setDefulat.setImageResource(R.drawable.add_select_on);
			viewHolder.setDefulat.setClickable(false);
		}else{
			viewHolder.text.setText("设为默认");
			viewHolder.setDefulat.setClickable(true);
			viewHolder.setDefulat.setImageResource(R.drawable.add_select_off);
			viewHolder.setDefulat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is only attached to non-default rows, so this normally flips
					// "N" to "Y"; any other value is sent unchanged.
					String number = list.get(position).getDefaltAddress();
					if(number.equals("Y")){
						list.get(position).setDefaltAddress("N");
					}else if(number.equals("N")){
						list.get(position).setDefaltAddress("Y");
					}
					iAddressInterfac.iUpdate(list.get(position));
				}
			});
		}
		
		viewHolder.tvEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, AddEditActivity.class);
				intent.putExtra("comForm", "edit");
				// Passes the current number of rows as well as the row to edit.
				intent.putExtra("dataNum", list.size());
				intent.putExtra("row", list.get(position));
				ctx.startActivity(intent);

			}
		});

		viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewUtil.showChoseDialogZC((Activity) ctx, "", "确定删除？", "", "", new ChooseDialogFragmentZC.DialogClickListener() {
					@Override
					public void doPositiveClick(ChooseDialogFragmentZC dialog) {
						// Only the row id is handed to the listener; removing the row from the
						// list is up to it.
						iAddressInterfac.iDelete(list.get(position).getId());
						dialog.dismiss();
					}
					@Override
					public void doNegativeClick(ChooseDialogFragmentZC dialog) {
						dialog.dismiss();
					}
				});
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvMobile;
		TextView tvAddress;
		ImageView setDefulat;
		TextView tvEdit;
		TextView tvDelete;
		TextView text;
	}
}
