/*
 * Shows the signed-in member's messages in a paged XListView and opens a detail screen for a
 * tapped item. On each onResume and each pull-to-refresh, it clears infoList, resets start to 0
 * and requests a page. Load-more advances start by LIMIT and requests the next page, which is
 * appended to the same list. Replies arrive in MyResultCallback, which parses the rows with Gson,
 * appends them and hands the whole list to the adapter, or shows linLayer when total is zero.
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
import com.elmera.payment.jupack.adapter.MessageAdapter;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.MessageInfo;
import com.elmera.payment.jupack.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_message)
public class MessageActivity extends BaseActivity implements XListView.IXListViewListener{

    @ViewById
    ImageView ivBack;
    @ViewById
    TextView tvTitle;
    @ViewById
    XListView listView;
    @ViewById
    LinearLayout linLayer;
    MessageAdapter adapter;

    List<MessageInfo> infoList;
    /**
     * Page size. With start as the offset, the second page is requested from offset 20.
     */
    final int LIMIT = 20;
    int start = 0;
    int total;

    /**
     * The progress shown here is stopped in the callback. The first request is sent from onResume,
     * which follows view setup.
     */
    @AfterViews
    void iniView(){
        tvTitle.setText(getString(R.string.home_message));
        ivBack.setVisibility(View.VISIBLE);
        infoList = new ArrayList<>();
        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        showProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        infoList.clear();
        start = 0;
        findMineMessageInfoPage(0);
    }

    /**
     * The page requested comes from the start field, so callers set start before calling. Nothing
     * is sent when getPersonMember() returns null.
     */
    void findMineMessageInfoPage(int refreshType) {
        if (appContext.getPersonMember() != null) {
            JSONObject json = service.findMineMessageInfoPage(start, LIMIT);
            String toDo = "/msg/myMessageList.do";
            MutiTask task = new MutiTask(this, new MyResultCallback());
            task.execute(0, toDo, json, null, null);
        }
    }

    /**
     * Appends and never replaces, so callers clear infoList before reloading the first page. The
     * TypeToken keeps the generic element type for Gson.
     */
    void addData(JSONArray tradeArray) {
        Gson gson = new Gson();
        List<MessageInfo> infos = gson.fromJson(tradeArray.toString(), new TypeToken<ArrayList<MessageInfo>>() {
        }.getType());
        infoList.addAll(infos);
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
                            JSONObject returnObj = obj.getJSONObject("returnObject");
                            // rows is cast to JSONArray. When total is 0, linLayer is shown as the
                            // empty view; otherwise it is hidden and the whole accumulated list is
                            // passed to the adapter.
                            JSONArray tradeArray = (JSONArray) returnObj.get("rows");
                            total = returnObj.getInt("total");
                            if (total == 0) {
                                linLayer.setVisibility(View.VISIBLE);
                            } else {
                                linLayer.setVisibility(View.GONE);
                                addData(tradeArray);
                                adapter.setData(infoList);
                            }
                        }
                    } else {
                        String errorInfo = obj.getString("errorMessage");
                        String errorCode = obj.getString("errorCode");
                        showResultDialog(errorCode, "", errorInfo, "", null);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(MessageActivity.this, getString(R.string.json_exception));
                }
            } else {
                ViewUtil.showShortToast(MessageActivity.this, getString(R.string.http_exception));
            }
        }
    }

    Handler mHandler = new Handler();

    /**
     * Ends both the refresh and the load-more indicators and updates the refresh-time label.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // After a 2000 ms delay, resets to the first page and requests it. onLoad runs as soon as
        // the request has started.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                infoList.clear();
                start = 0;
                findMineMessageInfoPage(1);

                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // For example, from start 0 the next load asks for offset 20, then 40, and each
                // reply is appended to infoList.
                start += LIMIT;
                findMineMessageInfoPage(1);
                onLoad();
            }
        }, 2000);
    }

    @Click
    void ivBack(){
        finish();
    }

    @ItemClick
    void listView(int position){
        Intent intent = new Intent(this,MessageDetailActivity_.class);
        // position is reduced by one before indexing infoList, so list row 1 opens the first
        // message.
        intent.putExtra("info",infoList.get(position-1));
        startActivity(intent);
    }
}
