/*
 * Shows the signed-in member's Futong card list. Each time the screen resumes, it sends a request
 * built by the shared service to "/member/futongCardList.do" through MutiTask and shows a progress
 * indicator. MyResultCallback then stops the indicator, parses the JSON reply and hands the cards
 * to the adapter, or shows an error dialog or toast. The add row opens the add-card screen, so
 * coming back from it triggers onResume and reloads the list.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.adapter.FutongCardAdapter;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.FutongCardInfo;
import com.elmera.payment.jupack.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_futongcard)
public class FutongCardActivity extends BaseActivity {

	@ViewById NoScrollListView listView;
	@ViewById ImageView ivBack;
	@ViewById TextView tvTitle;
	@ViewById RelativeLayout addFutongCard;

	/**
	 * Backing list reused across reloads; it is cleared and refilled on each successful response
	 * and then passed to the adapter.
	 */
	List<FutongCardInfo> infoList;
	FutongCardAdapter adapter;
	
	@AfterViews void initView(){
		tvTitle.setText("我的富通卡");
		ivBack.setVisibility(View.VISIBLE);

        infoList = new LinkedList<FutongCardInfo>();
        adapter = new FutongCardAdapter(this);
        listView.setAdapter(adapter);
	}


	@Override
	protected void onResume() {
		super.onResume();

        // Requesting here rather than after the views are bound makes the list refresh whenever
        // the user returns, for example after adding a card.
        findFuTongCards();
		showProgress();
	}

	void findFuTongCards() {
		ACLogOut.LogV("FutongCardActivity.findFuTongCards()");
		JSONObject json = service.findFuTongCards();
		String toDo = "/member/futongCardList.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(0, toDo, json, null, null);
    }


    class MyResultCallback implements AsyncTaskCallback{
        @Override
        public void resultOperate(int taskId, final String result, final Object extras) {
        	stopProgress();
            if(result != null){
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if(bresult){
                        // org.json returns JSONObject.NULL for a JSON null, and its equals(null)
                        // is true, so a null returnObject leaves the current list unchanged.
                        if(!obj.get("returnObject").equals(null)){
                            JSONArray returnArray = obj.getJSONArray("returnObject");
                            // Clearing before addAll keeps cards from appearing twice when the
                            // screen resumes several times.
                            infoList.clear();
                            Gson gson = new Gson();
                            List<FutongCardInfo> infos = gson.fromJson(returnArray.toString(),
                                    new TypeToken<ArrayList<FutongCardInfo>>() {}.getType());
                            infoList.addAll(infos);
                            adapter.setData(infoList);
                        }
                    } else {
                        String errorInfo = obj.getString("errorMessage");
                        String errorCode = obj.getString("errorCode");
                        showResultDialog(errorCode, "", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(FutongCardActivity.this, getString(R.string.json_exception));
                }
            } else {
                // A null result from the task is treated as a network failure.
                ViewUtil.showShortToast(FutongCardActivity.this, getString(R.string.http_exception));
            }
        }
    }

	void addData(JSONArray cardList){
	}

	
	@Click 
	void ivBack(){
		finish();
	}
	
	@Click
	void addFutongCard(){
		startActivity(new Intent(this, AddFutongCardActivity_.class));
	}

}
