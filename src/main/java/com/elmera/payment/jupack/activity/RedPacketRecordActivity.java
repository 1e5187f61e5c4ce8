/*
 * Lists the red packets the user has sent or received, paged by pull-to-refresh and load-more.
 * comeFrom selects the mode: "distributed" uses the distributed-list endpoint and detail screen,
 * and any other value uses the received ones. Requests carry start and LIMIT. MyResultCallback
 * reads each page, updates total and the summary line, and either replaces or extends infoList,
 * depending on the refresh type passed as the task's extras. Tapping a row opens the matching
 * detail activity with that row's record.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.jupack.AppConfig;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.adapter.RedPacketRecordAdapter;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.RedPacketRecordInfo;
import com.elmera.payment.jupack.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_redpacket_record)
public class RedPacketRecordActivity extends BaseActivity implements XListView.IXListViewListener {
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;
	@ViewById
	TextView tvTotal;
	@ViewById
	LinearLayout linLayer;
	@ViewById
	XListView listView;
	@Extra
	String comeFrom;
	/**
	 * Offset of the next page request. It is reset to 0 on refresh and raised by LIMIT on each
	 * load-more.
	 */
	int start = 0;
	/**
	 * Total row count from the last successful reply, and zero until one arrives; onLoadMore only
	 * fetches while start is below it.
	 */
	int total;
	final int LIMIT = 20;
	/**
	 * Backs the adapter; after each page the callback hands this same list to adapter.setData.
	 */
	List<RedPacketRecordInfo> infoList;
	RedPacketRecordAdapter adapter;
	/**
	 * Created with the activity, so the delayed refresh and load-more work runs on the main
	 * thread.
	 */
	Handler mHandler = new Handler();

	@AfterViews
	void initView() {
		ivBack.setVisibility(View.VISIBLE);
		infoList = new ArrayList<RedPacketRecordInfo>();
		adapter = new RedPacketRecordAdapter(this, comeFrom);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// comeFrom is dereferenced directly, so the activity must be started with this extra set.
		if (comeFrom.equals("distributed")) {
			tvTitle.setText(R.string.redpacket_title_distributed);
			// PULL_LOAD marks a refresh, so the callback clears infoList before adding rows.
			postFindDistributedRedPacket(AppConfig.PULL_LOAD);
			// Shows a zero summary until the first reply replaces it.
			setTotalData(0, "0.00");
		} else {
			tvTitle.setText(R.string.redpacket_title_received);
			postFindReceivedRedPacket(AppConfig.PULL_LOAD);
			setTotalData(0, "0.00");
		}
		// The progress started here is stopped by MyResultCallback when the first page replies.
		showProgress();
	}

	/**
	 * Both branches fill two placeholders, count then amount, each wrapped in a colour font tag;
	 * only the string resource differs by mode.
	 */
	void setTotalData(int num, String amountTotal) {
		if (comeFrom.equals("distributed")) {
			String distributed = getString(R.string.redpacket_distributed);
			distributed = String.format(distributed, "<font color=\"#ff5b5c\">" + num + "</font>", "<font color=\"#ff5b5c\">" + amountTotal
					+ "</font>");
			tvTotal.setText(Html.fromHtml(distributed));
		} else {
			String received = getString(R.string.redpacket_received);
			received = String.format(received, "<font color=\"#ff5b5c\">" + num + "</font>", "<font color=\"#ff5b5c\">" + amountTotal
					+ "</font>");
			tvTotal.setText(Html.fromHtml(received));
		}
	}

	void postFindDistributedRedPacket(int refreshType) {
		JSONObject json = service.findDistributedRedPacket(start, LIMIT);
		String toDo = "/redpackets/distributedList.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());
		// The refresh type is passed as the task's extras, and resultOperate reads it back to
		// decide whether to clear the list.
		task.execute(0, toDo, json, null, refreshType);
	}

	void postFindReceivedRedPacket(int refreshType) {
		JSONObject json = service.findReceivedRedPacket(start, LIMIT);
		String toDo = "/redpackets/receivedList.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());
		// The callback never inspects the task id, so id 1 here and id 0 above are handled alike
		// by the one shared callback.
		task.execute(1, toDo, json, null, refreshType);
	}

	void addData(JSONArray jsonArray) {
		Gson gson = new Gson();
		// Gson maps each element of rows to a RedPacketRecordInfo through the TypeToken's generic
		// list type. The records are appended as they come, with no deduplication.
		List<RedPacketRecordInfo> infos = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<RedPacketRecordInfo>>() {
		}.getType());
		infoList.addAll(infos);
	}

	/**
	 * Stops both the refresh and the load-more indicators and sets the refresh time text.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// After 2000 ms the offset is reset to 0 and the first page is requested as a refresh.
		// onLoad runs right after the request is dispatched, so the indicator stops before the
		// reply arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = 0;
				if (comeFrom.equals("distributed")) {
					postFindDistributedRedPacket(AppConfig.PULL_LOAD);
				} else {
					postFindReceivedRedPacket(AppConfig.PULL_LOAD);
				}
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Example with total 45: start 0 passes the check and becomes 20, so rows from offset 20
		// are requested and appended. When start is not below total, the indicator is simply
		// stopped.
		if (start < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					start = start + LIMIT;
					if (comeFrom.equals("distributed")) {
						// LOAD_MORE marks a load-more, so rows are appended to infoList.
						postFindDistributedRedPacket(AppConfig.LOAD_MORE);
					} else {
						postFindReceivedRedPacket(AppConfig.LOAD_MORE);
					}
					onLoad();
				}
			}, 2000);
		} else {
			onLoad();
		}
	}

	@Click
	void ivBack() {
		finish();
	}

	@ItemClick
	void listView(int position) {
		Intent intent = new Intent();
		// position 0 is the list header
		intent.putExtra("redpacketInfo", infoList.get(position-1));
		if (comeFrom.equals("distributed")) {
			intent.setClass(this, RedPacketDistributionDetailActivity_.class);
		} else {
			intent.setClass(this, RedPacketReceiveDetailActivity_.class);
		}
		startActivity(intent);
	}

	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					Boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// org.json's NULL object equals null, so a JSON null returnObject skips
						// the whole update.
						if (!obj.get("returnObject").equals(null)) {
							JSONObject returnObj = obj.getJSONObject("returnObject");
							JSONArray tradeArray = (JSONArray) returnObj.get("rows");
							total = returnObj.getInt("total");
							JSONObject jsonObject = returnObj.getJSONObject("otherData");
							setTotalData(jsonObject.getInt("totalCount"), StringUtil.divide100(jsonObject.getLong("totalAmt")));
							// With no rows, the empty-state layer is shown and infoList and the
							// adapter are left as they were.
							if (total == 0) {
								linLayer.setVisibility(View.VISIBLE);
							} else {
								linLayer.setVisibility(View.GONE);
								// extras holds the refreshType given to execute. PULL_LOAD clears
								// the list, so a refresh replaces the rows rather than extending
								// them.
								if (Integer.parseInt(String.valueOf(extras)) == AppConfig.PULL_LOAD) {
									infoList.clear();
								}
								addData(tradeArray);
								adapter.setData(infoList);
							}
						}

					} else {
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						// A server error shows errorCode and errorMessage in a result dialog; if
						// either field is missing, getString throws and the JSON-error toast is
						// shown instead.
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(RedPacketRecordActivity.this, getString(R.string.json_exception));
				}

			} else {
				ViewUtil.showShortToast(RedPacketRecordActivity.this, getString(R.string.http_exception));
			}
		}
	}
}
