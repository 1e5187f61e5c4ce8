/*
 * Lists cards with their number, remark and a switch icon that reflects the card status. Tapping
 * the switch opens a confirmation dialog whose warning depends on the current status. On confirm,
 * if the network is up, modifyFuTongCards flips the status in memory and sends the change through
 * a MutiTask. MyResultCallback reads the reply and, on success with task id 0, redraws the row
 * from the card and holder that travel with the task as extras. Otherwise it shows an error dialog
 * or a toast.
 */
package com.elmera.payment.jupack.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.activity.FutongCardActivity;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.MobileService;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.DeviceUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.FutongCardInfo;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FutongCardAdapter extends BaseAdapter {
	List<FutongCardInfo> data;
	FutongCardActivity context;
	/**
	 * Builds the JSON body for the status request.
	 */
	MobileService service;

	public FutongCardAdapter(FutongCardActivity context) {
		this.context = context;
		service = MobileService.getInstance(context);
	}

	public void setData(List<FutongCardInfo> data) {
		this.data = data;
		FutongCardAdapter.this.notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_futongcard, null);
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.tvCardNo = (TextView) convertView.findViewById(R.id.tvCardNo);
			viewHolder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
			viewHolder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);

			convertView.setTag(viewHolder);
		} 

		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// data is non-null here, because getCount returns zero while it is null.
		final FutongCardInfo info = data.get(position);
		viewHolder.tvCardNo.setText("卡号: " + info.cardNo);
		viewHolder.tvRemark.setText("备注名: " + info.useDesc);
		// Colours and icon follow the card status each time the row is bound.
		updateView(info, viewHolder);
		viewHolder.ivStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String message;
				// The message reflects the action about to happen: freezing when the card is
				// NORMAL, unfreezing otherwise.
				if (info.cardStatus.equals("NORMAL")) {
					message = "警告：卡片冻结后，将不能再支付！";
				} else {
					message = "已解除冻结，卡片支付生效！";
				}
				context.showChoosetDialog("", message, "", "", new ChooseDialogFragment.DialogClickListener() {
					@Override
					public void doPositiveClick(ChooseDialogFragment dialog) {
						// Without a network, only a toast is shown and the card status is left
						// untouched.
						if (!DeviceUtil.isNetAvailable(context)) {
							ViewUtil.showShortToast(context, context.getString(R.string.http_exception));
							dialog.dismiss();
						} else {
							// The callback reads index 0 as the card and index 1 as its holder, so
							// this order must stay as it is.
							List<Object> list = new ArrayList<Object>();
							list.add(info);
							list.add(viewHolder);
							modifyFuTongCards(list);
							dialog.dismiss();
						}
					}
					
					@Override
					public void doNegativeClick(ChooseDialogFragment dialog) {
						dialog.dismiss();
					}
				});
			}
			
		});
		
		return convertView;
	}

	/**
	 * Flips the in-memory status (NORMAL becomes FREEZE, and every other value, including FREEZE,
	 * becomes NORMAL) and sends the change: DISABLE freezes, ENABLE unfreezes.
	 */
	void modifyFuTongCards(final List<Object> list) {
		FutongCardInfo info = (FutongCardInfo) list.get(0);
		if (info.cardStatus.equals("NORMAL")) {
			info.cardStatus = "FREEZE";
		} else {
			info.cardStatus = "NORMAL";
		}
		// For example, a NORMAL card becomes FREEZE here and sends "DISABLE"; the row is redrawn
		// only when the callback reports success.
		JSONObject json = service.cardStatus(info.cardNo, info.cardStatus.equals("FREEZE") ? "DISABLE" : "ENABLE");
		String toDo = "/member/futongCardStatus.do";
		MutiTask task = new MutiTask(context, new MyResultCallback());
		// Task id 0 selects the row-redraw branch in MyResultCallback, which expects the list as
		// its extras.
		task.execute(0, toDo, json, null, list);
	}
	
	/**
	 * NORMAL gets black text and switch_on; every other status gets light gray text and
	 * switch_off.
	 */
	void updateView(final FutongCardInfo info, ViewHolder viewHolder) {
		if (info.cardStatus.equals("NORMAL")) { //可用卡
			viewHolder.tvCardNo.setTextColor(context.getResources().getColor(android.R.color.black));
			viewHolder.tvRemark.setTextColor(context.getResources().getColor(android.R.color.black));
			viewHolder.ivStatus.setImageResource(R.drawable.switch_on);
		} else { //冻结卡
			viewHolder.tvCardNo.setTextColor(context.getResources().getColor(R.color.light_gray));
			viewHolder.tvRemark.setTextColor(context.getResources().getColor(R.color.light_gray));
			viewHolder.ivStatus.setImageResource(R.drawable.switch_off);
		}
	}
	
	class ViewHolder {
		TextView tvCardNo;
		TextView tvRemark;
		ImageView ivStatus;
	}
	
	/**
	 * A null result means a network failure. A JSON reply with result true redraws the row for
	 * task 0 or shows a success dialog for task 1. A reply with result false shows its errorCode
	 * and errorMessage.
	 */
	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult == true) {
						if (taskId == 0) {
							List<Object> list = (List<Object>) extras;
							updateView((FutongCardInfo)list.get(0), (ViewHolder)list.get(1));
						} else if (taskId == 1) {
							context.showResultDialog("", "", "修改成功", "", null);
						}
					} else {
						// A missing errorMessage or errorCode key throws JSONException, which ends in
						// the parse-error toast below.
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						context.showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (final Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(context, context.getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(context, context.getString(R.string.http_exception));
			}
		}
	}
}
