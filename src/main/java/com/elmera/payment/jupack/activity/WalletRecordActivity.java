/*
 * Shows a paged list of wallet income and expense records for a 7, 30 or 90 day range, with
 * pull-to-refresh and load-more on an XListView. The chosen range lives in dateFlag, and paging
 * uses the offset start against total from the last response; tradeQuery takes the range and a
 * refresh type. MyResultCallback parses a JSON reply carrying returnObject.rows and
 * returnObject.total, toggles the empty-state layer linLayer, and either replaces or appends to
 * infoList before handing it to the adapter. initView runs during creation, before onResume or any
 * gesture, and creates the infoList and adapter they use.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.jupack.AppConfig;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.adapter.WallCardRecordAdapter;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.WallCardRecord;
import com.elmera.payment.jupack.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_wallet_record)
public class WalletRecordActivity extends BaseActivity implements XListView.IXListViewListener {
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;
	@ViewById
	TextView tvRight;
	@ViewById
	TextView tx7;
	@ViewById
	View line7;
	@ViewById
	TextView tx30;
	@ViewById
	View line30;
	@ViewById
	TextView tx90;
	@ViewById
	View line90;
	@ViewById
	XListView listView;
	@ViewById
	LinearLayout linLayer;

	/**
	 * Filled from the starting Intent by the generated subclass; tvRight forwards accountNo and
	 * memberNo to the statistics screen.
	 */
	@Extra
	String accountNo, cardNo, memberNo;
	WallCardRecordAdapter adapter;
	/**
	 * Row count from the last successful response; onLoadMore compares start with it to decide
	 * whether another page exists. It starts at 0, so a load-more gesture before any response only
	 * stops the spinners.
	 */
	int total;
	List<WallCardRecord> infoList;
	/**
	 * Page size; start moves forward by this much on each load-more.
	 */
	final int LIMIT = 20;
	int start = 0;
	/**
	 * Built on the thread that constructs the activity, so the delayed runnables below run on the
	 * UI thread and may touch views.
	 */
	Handler mHandler = new Handler();

	@AfterViews
	void initView() {
		tvTitle.setText("收支查询");
		tvRight.setText("统计");
		ivBack.setVisibility(View.VISIBLE);
		infoList = new ArrayList<>();
		adapter = new WallCardRecordAdapter(this);
		listView.setAdapter(adapter);
		// Enables the footer gesture that calls onLoadMore; this activity listens for both refresh
		// and load-more.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs every time the screen comes back to the front, as a full replace (PULL_LOAD) for the
		// currently selected range.
		tradeQuery(dateFlag, AppConfig.PULL_LOAD);
		// The progress shown here is dismissed by stopProgress at the start of the response
		// callback.
		showProgress();
	}

	/**
	 * Selected range in days; it starts at 7 so the first resume queries the 7-day range, and the
	 * tx7, tx30 and tx90 handlers change it.
	 */
	int dateFlag = 7;

	/**
	 * Writes a verbose log line only when appContext holds a person member; the dateFlag parameter
	 * shadows the field of the same name.
	 */
	void tradeQuery( int dateFlag, int refreshType) {
		if (appContext.getPersonMember() != null) {
			ACLogOut.LogV("WalletRecordActivity.tradeQuery()");
		}
	}

	/**
	 * 数据赋值
	 * @param jsonArray
	 */
	void addData(JSONArray jsonArray) {
		// Gson maps each element of rows onto WallCardRecord by field name, and the TypeToken
		// keeps the generic ArrayList type at runtime; an empty array adds nothing.
		Gson gson = new Gson();
		List<WallCardRecord> infos = gson.fromJson(jsonArray.toString(),
				new TypeToken<ArrayList<WallCardRecord>>() {
				}.getType());
		infoList.addAll(infos);
	}

	/**
	 * Ends both the header refresh and the footer load-more animations and sets the refresh label;
	 * called after every gesture, whether or not a page was requested.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The 2000 ms delay keeps the refresh header on screen before the query and onLoad run.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A pull-to-refresh starts again from the first page. PULL_LOAD makes the callback
				// clear infoList before adding rows.
				start = 0;
				tradeQuery(dateFlag, AppConfig.PULL_LOAD);
				onLoad();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		// Example with total 45: calls at start 0, 20 and 40 each pass the check and add 20; the
		// next call sees 60, which is not below 45, and only stops the footer.
		if (start < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Advance the offset by one page of LIMIT rows: 0, 20, 40 and so on. LOAD_MORE
					// means the callback appends rows instead of clearing the list.
					start += LIMIT;
					tradeQuery(dateFlag, AppConfig.LOAD_MORE);
					onLoad();
				}
			}, 2000);
		} else {
			onLoad();
		}
	}

	// 返回
	@Click
	void ivBack() {
		finish();
	}
	
	// 统计
	@Click
	void tvRight() {
		// Targets the generated WalletStatisticsActivity_ so the extras are injected into that
		// screen's @Extra fields.
		Intent intent = new Intent(this, WalletStatisticsActivity_.class);
		intent.putExtra("accountNo", accountNo);
		intent.putExtra("memberNo", memberNo);
		startActivity(intent);
	}

	@Click
	void tx7() {
		// Tapping the tab that is already selected does nothing, so no repeat query is sent.
		if (dateFlag != 7) {
			dateFlag = 7;
			setSelection(dateFlag);
			tradeQuery( dateFlag, AppConfig.PULL_LOAD);
		}
	}

	@Click
	void tx30() {
		if (dateFlag != 30) {
			dateFlag = 30;
			setSelection(dateFlag);
			tradeQuery( dateFlag, AppConfig.PULL_LOAD);
		}
	}

	@Click
	void tx90() {
		if (dateFlag != 90) {
			dateFlag = 90;
			setSelection(dateFlag);
			tradeQuery(dateFlag, AppConfig.PULL_LOAD);
		}
	}

	/**
	 * Resets all three tabs to 14sp black with hidden underlines, then highlights the tab for
	 * dateFlag at 18sp orange with its underline shown. Any value other than 7 or 30 highlights
	 * the 90-day tab.
	 */
	void setSelection(int dateFlag) {
		tx7.setTextSize(14);
		tx7.setTextColor(getResources().getColor(android.R.color.black));
		tx30.setTextSize(14);
		tx30.setTextColor(getResources().getColor(android.R.color.black));
		tx90.setTextSize(14);
		tx90.setTextColor(getResources().getColor(android.R.color.black));
		line7.setVisibility(View.INVISIBLE);
		line30.setVisibility(View.INVISIBLE);
		line90.setVisibility(View.INVISIBLE);
		if (dateFlag == 7) {
			tx7.setTextSize(18);
			tx7.setTextColor(getResources().getColor(R.color.orange));
			line7.setVisibility(View.VISIBLE);
		} else if (dateFlag == 30) {
			tx30.setTextSize(18);
			tx30.setTextColor(getResources().getColor(R.color.orange));
			line30.setVisibility(View.VISIBLE);
		} else {
			tx90.setTextSize(18);
			tx90.setTextColor(getResources().getColor(R.color.orange));
			line90.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles a response string, with extras carrying the refresh type. A null result shows the
	 * network toast; bad JSON, a missing key or a wrong type goes to the JSON-error toast through
	 * the catch.
	 */
	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// JSONObject.get returns JSONObject.NULL for a JSON null, and
						// NULL.equals(null) is true, so a null returnObject skips the update with
						// no message; a missing key throws instead.
						if (!obj.get("returnObject").equals(null)) {
							JSONObject returnObj = obj
									.getJSONObject("returnObject");
							JSONArray tradeArray = (JSONArray) returnObj
									.get("rows");
							// Stored before the branch so onLoadMore sees the latest count,
							// including 0.
							total = returnObj.getInt("total");
							if (total == 0) {
								// With no rows, only the empty layer is shown; infoList and the
								// adapter keep whatever they held before.
								linLayer.setVisibility(View.VISIBLE);
							} else {
								linLayer.setVisibility(View.GONE);
								// extras is parsed as the refresh type. PULL_LOAD replaces the list and
								// any other number appends to it. A non-numeric value throws and
								// ends in the JSON-error toast.
								if (Integer.parseInt(String.valueOf(extras)) == AppConfig.PULL_LOAD) {
									infoList.clear();
								}
								addData(tradeArray);
								// The adapter is given the same infoList instance on every update.
								adapter.setData(infoList);
							}
						}
					} else {
						// When result is false, errorMessage and errorCode are shown in a dialog;
						// if either key is missing, the catch shows the JSON-error toast instead.
						String errorInfo = obj
								.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(WalletRecordActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(WalletRecordActivity.this,
						getString(R.string.http_exception));
			}

		}

	}
}
