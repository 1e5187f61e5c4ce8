/*
 * Shows a paged list of red-packet withdrawal records fetched from "/redpackets/withdrawList.do".
 * initView requests the first page, while pull-to-refresh resets the offset and load-more advances
 * it, both after a 2-second delay on mHandler. Each request passes its refresh type through
 * MutiTask, so MyResultCallback can either replace or extend infoList and then hand the whole list
 * to the adapter. The fields start and total are shared between the two sides: start is the offset
 * sent, and every successful response overwrites total.
 */
package com.elmera.payment.jupack.activity;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.jupack.AppConfig;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.adapter.RedPacketWithdrawAdapter;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.RedPacketWithdrawInfo;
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

@EActivity(R.layout.activity_redpacket_withdrawrecord)
public class RedPacketWithdrawRecordActivity extends BaseActivity implements XListView.IXListViewListener {

    @Extra
    String comeFrom;
    @ViewById
    ImageView ivBack;
    @ViewById
    TextView tvTitle;
    @ViewById
    XListView listView;
    @ViewById
    LinearLayout linLayer;

    /**
     * Gets infoList itself through setData after each response, not single pages.
     */
    RedPacketWithdrawAdapter adapter;
    List<RedPacketWithdrawInfo> infoList;
    /**
     * Record offset sent with the next request: 0 for the first page, then 20, 40 and so on as
     * pages are loaded.
     */
    int start = 0;
    /**
     * Record count from the last successful response. It stays 0 until one arrives, so onLoadMore
     * only stops the footer before then.
     */
    int total;
    final int LIMIT = 20;

    /**
     * Created on the main thread, so the delayed refresh and load-more runnables run there and may
     * touch the views.
     */
    Handler mHandler = new Handler();

    @AfterViews
    void initView() {
        ivBack.setVisibility(View.VISIBLE);
        infoList = new ArrayList<RedPacketWithdrawInfo>();
        adapter = new RedPacketWithdrawAdapter(this);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // The progress indicator is shown after the task starts; stopProgress hides it once
        // MyResultCallback runs, whatever the result.
        findRedPacketWithdrawFromApp(AppConfig.PULL_LOAD);
        showProgress();
    }


    void findRedPacketWithdrawFromApp(int refreshType) {
        // start and LIMIT are read at call time, so callers must set start before calling.
        JSONObject json = service.findRedPacketWithdrawFromApp(start, LIMIT);
        String toDo = "/redpackets/withdrawList.do";
        MutiTask task = new MutiTask(this, new MyResultCallback());
        // The last argument is the refresh type, which comes back to MyResultCallback as extras;
        // the callback does not check task id 0.
        task.execute(0, toDo, json, null, refreshType);
    }

    void addData(JSONArray jsonArray) {
        Gson gson = new Gson();
        // The TypeToken keeps the element type, so Gson builds RedPacketWithdrawInfo objects
        // rather than maps. An empty rows array adds nothing.
        List<RedPacketWithdrawInfo> infos = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<RedPacketWithdrawInfo>>() {
        }.getType());
        infoList.addAll(infos);
    }

    private void onLoad() {

        // Runs right after the request is queued, not when it completes, so the header and footer
        // indicators stop before the new data shows.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Resetting to 0 means the response, tagged PULL_LOAD, clears infoList and refills
                // it from the first page.
                start = 0;
                findRedPacketWithdrawFromApp(AppConfig.PULL_LOAD);
                onLoad();
            }
        }, 2000);
    }

    //Load More
    @Override
    public void onLoadMore() {
        // Compares the current offset with the last reported total before advancing. With total 0,
        // as for an empty history, only the footer is stopped.
        if (start < total) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    start += LIMIT;
                    findRedPacketWithdrawFromApp(AppConfig.LOAD_MORE);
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
                        // JSONObject.NULL equals null, so a JSON null returnObject skips this
                        // block and leaves the list and total unchanged.
                        if (!obj.get("returnObject").equals(null)) {
                            JSONObject returnObj = obj.getJSONObject("returnObject");
                            JSONArray tradeArray = (JSONArray) returnObj.get("rows");
                            // Overwrites the total that onLoadMore compares against, on every
                            // successful page.
                            total = returnObj.getInt("total");

                            if (total == 0) {
                                // linLayer is shown only when the server reports no records at
                                // all; infoList is not touched in that case.
                                linLayer.setVisibility(View.VISIBLE);
                            } else {
                                linLayer.setVisibility(View.GONE);

                                // extras carries the refreshType given to
                                // findRedPacketWithdrawFromApp. PULL_LOAD replaces the list and any
                                // other value (LOAD_MORE) appends to it.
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

                        // Handler error
                        showResultDialog(errorCode, "", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    // Any parse failure, including a missing key or a rows value that is not an
                    // array, ends here with a toast and leaves the list as it was.
                    e.printStackTrace();
                    ViewUtil.showShortToast(RedPacketWithdrawRecordActivity.this, getString(R.string.json_exception));
                }
            } else {
                // A null result from MutiTask is treated as a network failure.
                ViewUtil.showShortToast(RedPacketWithdrawRecordActivity.this, getString(R.string.http_exception));
            }

        }

    }
}
