/*
 * Paged list of FavorableInfo entries, built with AndroidAnnotations. iniView wires an XListView
 * with pull-to-refresh and load-more, and stores the current time under "lastDate" in shared
 * preferences. Every resume clears the list, calls markingQuery(0) and shows the loading dialog.
 * Refresh resets start to 0 and load-more advances it by LIMIT, each after a two-second delay.
 * MyResultCallback parses replies: it appends rows via Gson, records total and hands the whole
 * list to the adapter, or shows linLayer when returnObject is JSON null. Tapping a row opens
 * FavorableDetailActivity_ with that entry.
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
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.adapter.FavorableAdapter;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.util.SharedPreferencesUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.FavorableInfo;
import com.elmera.payment.jupack.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_favorable)
public class FavorableActivity extends BaseActivity implements XListView.IXListViewListener
{
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;
	@ViewById
	LinearLayout linLayer;
	@ViewById
	XListView listView;
	FavorableAdapter adapter;

	/**
	 * Page size. start is the offset, so two load-mores take it from 0 to 20 and then to 40.
	 */
	final int LIMIT = 20;
	int start = 0;
	/**
	 * Server's total row count from the last successful reply.
	 */
	int total;
	/**
	 * Created during construction on the main thread, so the delayed refresh and load-more
	 * runnables run there and can touch the views.
	 */
	Handler mHandler = new Handler();

	List<FavorableInfo> infoList;

	@AfterViews
	void iniView()
	{
		tvTitle.setText(getString(R.string.home_favorable));
		ivBack.setVisibility(View.VISIBLE);
		infoList = new ArrayList<FavorableInfo>();
		adapter = new FavorableAdapter(this);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		// Saved as text in the "yyyy-MM-dd HH:mm:ss" pattern under the "lastDate" key.
		SharedPreferencesUtil.saveData(this, "lastDate", format.format(new Date()));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Clearing on each resume means returning from the detail screen starts the list again
		// from an empty state.
		infoList.clear();
		markingQuery(0);
		showProgress();
	}

	/**
	 * @param refreshType 0:刚进入 1：刷新
	 */
	void markingQuery(int refreshType)
	{
		ACLogOut.LogV("FavorableActivity.markingQuery()");
	}

	void addData(JSONArray tradeArray)
	{
		Gson gson = new Gson();
		// TypeToken carries the generic ArrayList<FavorableInfo> type past erasure, so Gson maps
		// each JSON object in the array to one FavorableInfo.
		List<FavorableInfo> infos = gson.fromJson(tradeArray.toString(), new TypeToken<ArrayList<FavorableInfo>>()
		{
		}.getType());
		infoList.addAll(infos);
	}

	/**
	 * Ends both the refresh and the load-more indicators, since either path may have started one,
	 * and labels the refresh time "刚刚".
	 */
	private void onLoad()
	{
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh()
	{
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				infoList.clear();
				start = 0;
				markingQuery(1);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore()
	{
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Advances the offset by one page before the next query. Unlike onRefresh, it
				// keeps the existing entries so new rows are appended.
				start += LIMIT;
				markingQuery(1);
				onLoad();
			}
		}, 2000);
	}

	@Click
	void ivBack()
	{
		finish();
	}

	@ItemClick
	void listView(int position)
	{
		Intent intent = new Intent(FavorableActivity.this, FavorableDetailActivity_.class);
		// The clicked position is one ahead of the list index: position 1 opens infoList entry 0.
		intent.putExtra("info", infoList.get(position - 1));
		startActivity(intent);
	}

	class MyResultCallback implements AsyncTaskCallback
	{

		@Override
		public void resultOperate(int taskId, String result, Object extras)
		{
			stopProgress();
			if (result != null)
			{
				try
				{
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult)
					{
						// In org.json, JSONObject.NULL.equals(null) is true, so a JSON null
						// returnObject shows the empty layer. A missing key makes get throw, which
						// ends in the json_exception toast.
						if (obj.get("returnObject").equals(null))
						{
							linLayer.setVisibility(View.VISIBLE);
						}
						else
						{
							linLayer.setVisibility(View.GONE);
							JSONObject returnObj = obj.getJSONObject("returnObject");
							JSONArray tradeArray = returnObj.getJSONArray("rows");
							total = returnObj.getInt("total");
							addData(tradeArray);
							// The adapter gets the whole accumulated list, not just the rows from
							// this page.
							adapter.setData(infoList);
						}

					}
					else
					{
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					ViewUtil.showShortToast(FavorableActivity.this, getString(R.string.json_exception));
				}
			}
			else
			{
				ViewUtil.showShortToast(FavorableActivity.this, getString(R.string.http_exception));
			}
		}

	}
}
