/*
 * Shows wallet statistics: payout and income totals in two labels plus a list of
 * WalletStatisticsInfo rows. onResume calls findMonthSts with PULL_LOAD each time the screen
 * returns. MyResultCallback parses returnObject with total, rows and otherData, shows linLayer
 * when total is zero, and otherwise sets both amounts and refills infoList for the adapter.
 * setListViewHeightBasedOnChildren sizes a ListView so all its rows fit without it scrolling.
 */
package com.elmera.payment.jupack.activity;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.jupack.AppConfig;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.adapter.WalletStatisticsAdapter;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.WalletStatisticsInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_wallet_statistics)
public class WalletStatisticsActivity extends BaseActivity {
	@ViewById
	ImageView ivBack;
	@ViewById
	TextView tvTitle;
	
	@ViewById
	TextView tvPayOut;
	
	@ViewById
	TextView tvInCome;
	
	@ViewById
	ListView listView;
	@ViewById
	LinearLayout linLayer;
	
	/**
	 * Supplied by the record screen's statistics button.
	 */
	@Extra
	String accountNo,memberNo;
	
	WalletStatisticsAdapter adapter;
	int total;
	List<WalletStatisticsInfo> infoList;
	final int LIMIT = 20;
	int start = 0;
	Handler mHandler = new Handler();


	@AfterViews
	void initView() {
		tvTitle.setText("统计");
		ivBack.setVisibility(View.VISIBLE);
		infoList = new ArrayList<>();
		adapter = new WalletStatisticsAdapter(this);
		listView.setAdapter(adapter);
	}
	
	/**
	 * The list's layout params must be MarginLayoutParams, or the cast below throws
	 * ClassCastException; the margins are set to a fixed 10 px on every side.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) { 
        // 获取ListView对应的Adapter 
        ListAdapter listAdapter = listView.getAdapter();  
        if (listAdapter == null) { 
            return; 
        } 
  
        int totalHeight = 0; 
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目 
            View listItem = listAdapter.getView(i, null, listView); 
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
            // without a width constraint.
            listItem.measure(0, 0); // 计算子项View 的宽高 
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度 
        } 
  
        ViewGroup.LayoutParams params = listView.getLayoutParams(); 
        // Example: three rows of 50 px with a 2 px divider give 150 + 2 × 2 = 154 px, since
        // dividers sit only between rows.
        params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));//listView.getDividerHeight()获取子项间分隔符占用的高度 
        // params.height最后得到整个ListView完整显示需要的高度 
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10); 
        listView.setLayoutParams(params); 
    } 
	

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume as a full replace (PULL_LOAD).
		findMonthSts(AppConfig.PULL_LOAD);
		showProgress();
	}


	/**
	 * Writes a verbose log line only when appContext holds a person member.
	 */
	void findMonthSts( int refreshType) {
		if (appContext.getPersonMember() != null) {
			ACLogOut.LogV("WalletStatisticsActivity.findMonthSts()");
		}
	}

	/**数据赋值
	 * @param jsonArray
	 */
	void addData(JSONArray jsonArray) {
		Gson gson = new Gson();
		List<WalletStatisticsInfo> infos = gson.fromJson(jsonArray.toString(),
				new TypeToken<ArrayList<WalletStatisticsInfo>>() {
				}.getType());
		infoList.addAll(infos);
	}
	// 返回
	@Click
	void ivBack() {
		finish();
	}

	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						if (!obj.get("returnObject").equals(null)) {
							JSONObject returnObj = obj
									.getJSONObject("returnObject");
							JSONArray tradeArray = (JSONArray) returnObj
									.get("rows");
							total = returnObj.getInt("total");
							if (total == 0) {
								linLayer.setVisibility(View.VISIBLE);
							} else {
								linLayer.setVisibility(View.GONE);
								// PULL_LOAD clears the list before the new rows are added. Other values
								// append.
								if (Integer.parseInt(String.valueOf(extras)) == AppConfig.PULL_LOAD) {
									infoList.clear();
								}
								// otherData with payerAmt and payeeAmt is required whenever total
								// is above zero; if it is missing, the catch shows the JSON-error
								// toast after a PULL_LOAD has already cleared infoList, and the
								// adapter is not updated.
								JSONObject otherData = returnObj.getJSONObject("otherData");
								// Both amounts arrive as longs and pass through
								// StringUtil.divide100 before display.
								tvPayOut.setText("支出："+StringUtil.divide100(otherData.getLong("payerAmt")));
								tvInCome.setText("收入："+StringUtil.divide100(otherData.getLong("payeeAmt")));
								addData(tradeArray);
								adapter.setData(infoList);
							}
						}
					} else {
						String errorInfo = obj
								.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(WalletStatisticsActivity.this,
							getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(WalletStatisticsActivity.this,
						getString(R.string.http_exception));
			}
		}
	}
}
