/*
 * Bill list with paging. Each query sends a start offset and LIMIT and carries PULL_LOAD or
 * LOAD_MORE as the task extras. The reply replaces the list for PULL_LOAD or appends for
 * LOAD_MORE, records the server's total and refreshes the adapter. Load more asks for the next
 * offset only while fewer rows are held than that total.
 */
package com.elmera.payment.jupack.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.AppConfig;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.adapter.TradeRecordAdapter;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.TradeInfo;
import com.elmera.payment.jupack.widget.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账单: the member's trades, LIMIT rows a page, pull to refresh and load more.
 */
@EActivity(R.layout.activity_trade_record)
public class TradeRecordActivity extends BaseActivity implements XListView.IXListViewListener {
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;
	@ViewById
	XListView listView;
	@ViewById
	LinearLayout linLayer;

	final int LIMIT = 20;
	/** Row count reported by the server. */
	int total;
	List<TradeInfo> infoList;
	TradeRecordAdapter adapter;

	@AfterViews
	void initView() {
		tvTitle.setText(R.string.trade_record_title);
		ivBack.setVisibility(View.VISIBLE);
		infoList = new ArrayList<TradeInfo>();
		adapter = new TradeRecordAdapter(this);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// The first page loads like a pull refresh, so the list starts from empty.
		tradeQuery(0, AppConfig.PULL_LOAD);
		showProgress();
	}

	/**
	 * refreshType (PULL_LOAD or LOAD_MORE) travels as the task's extras and comes back to the
	 * callback.
	 */
	void tradeQuery(int start, int refreshType) {
		JSONObject json = service.tradeQuery(start, LIMIT);
		String toDo = "/trade/tradeBill.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, toDo, json, null, refreshType);
	}

	void addData(JSONArray jsonArray) {
		Gson gson = new Gson();
		List<TradeInfo> infos = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<TradeInfo>>() {
		}.getType());
		// Appends only. Clearing for a refresh is done by the callback before this.
		infoList.addAll(infos);
	}

	private void onLoad() {
		// Both the header and the footer are stopped, whichever one started the load.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		tradeQuery(0, AppConfig.PULL_LOAD);
	}

	@Override
	public void onLoadMore() {
		// 已全部加载时不再请求
		if (infoList.size() < total) {
			// The next start is the count already held. With total 45, pages load at 0, 20 and 40,
			// and at 45 rows only the footer is stopped.
			tradeQuery(infoList.size(), AppConfig.LOAD_MORE);
		} else {
			onLoad();
		}
	}

	@Click
	void ivBack() {
		finish();
	}

	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			// Stopped first so the pull header and load-more footer end on every reply, including
			// errors.
			onLoad();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getBoolean("result")) {
						// A JSON null returnObject equals null under org.json, so such a reply
						// changes nothing.
						if (!obj.get("returnObject").equals(null)) {
							JSONObject returnObj = obj.getJSONObject("returnObject");
							JSONArray tradeArray = returnObj.getJSONArray("rows");
							// Without a total, this page's row count is used. After a first page
							// of 20, 20 < 20 is false and load more stops.
							total = returnObj.optInt("total", tradeArray.length());
							// extras is the boxed refreshType passed by tradeQuery. It is turned
							// back into an int through its text.
							if (Integer.parseInt(String.valueOf(extras)) == AppConfig.PULL_LOAD) {
								infoList.clear();
							}
							addData(tradeArray);
							adapter.setData(infoList);
							// 没有账单时显示空白提示
							linLayer.setVisibility(infoList.isEmpty() ? View.VISIBLE : View.GONE);
						}
					} else {
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(TradeRecordActivity.this, getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(TradeRecordActivity.this, getString(R.string.http_exception));
			}
		}
	}
}
