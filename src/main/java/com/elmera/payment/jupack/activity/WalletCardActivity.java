/*
 * Lists the user's wallet cards. Each onResume starts findCardRelate and shows progress, and
 * MyResultCallback replaces infoList with the returned array and hands it to the adapter. Tapping
 * a row opens WalletActivity_ with that row's WalletCardInfo as the "info" extra. The add button
 * opens WalletAdditionActivity_, and the title's right text opens WalletAuthAdditionActivity_; the
 * underscore classes are the AndroidAnnotations-generated subclasses that must be started in place
 * of the annotated ones.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.adapter.WalletCardAdapter;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.WalletCardInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_walletcard)
public class WalletCardActivity extends BaseActivity {
    @ViewById
    TextView tvTitle;
    @ViewById
    ListView listView;
    @ViewById
    ImageView ivBack;
    @ViewById
    TextView tvRight;
    @ViewById
    Button btAddition;
    @ViewById
    TextView tvHint;

    WalletCardAdapter adapter;

    List<WalletCardInfo> infoList;

    @AfterViews
    void iniView() {
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setText("富钱包");
        tvRight.setText("实名卡申请");
        btAddition.setEnabled(true);

        infoList = new ArrayList<WalletCardInfo>();
        adapter = new WalletCardAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Fetches again on every return to the screen, so a card added in a launched screen shows up
     * once the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        findCardRelate();
        showProgress();
    }

    void findCardRelate() {
    }

    void addData(JSONArray jsonArray) {
        Gson gson = new Gson();
        List<WalletCardInfo> list = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<WalletCardInfo>>() {
        }.getType());
        // Appends rather than replaces; MyResultCallback clears infoList first, so the list holds
        // only the latest reply.
        infoList.addAll(list);
    }

    @Click
    void ivBack() {
        finish();
    }

    @Click
    void tvRight() {
        startActivity(new Intent(WalletCardActivity.this, WalletAuthAdditionActivity_.class));
    }

    @ItemClick
    void listView(int position) {
        Intent intent = new Intent(WalletCardActivity.this, WalletActivity_.class);
        WalletCardInfo info = infoList.get(position);
        // This putExtra call compiles only because WalletCardInfo is Serializable or Parcelable,
        // so the whole object travels in the intent.
        intent.putExtra("info", info);
        startActivity(intent);
    }

    @Click
    void btAddition() {
        startActivity(new Intent(WalletCardActivity.this, WalletAdditionActivity_.class));
    }

    class MyResultCallback implements AsyncTaskCallback {//接口返回的结果
        @Override
        public void resultOperate(int taskId, String result, Object obj) {//result是接口返回的内容
            stopProgress();
            if (result == null) {//失败
                ViewUtil.showShortToast(WalletCardActivity.this
                        , getString(R.string.http_exception));//提示网络失败
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);//声明一个json object把result放进去
                boolean bresult = jsonObject.getBoolean("result");//判断接口是否成功
                if (bresult) {//接口调用成功
                    if (!jsonObject.get("returnObject").equals(null)) {
                        // Cleared only once a non-null returnObject has arrived, so failed or
                        // empty replies leave the previous list on screen.
                        infoList.clear();
                        // Here returnObject must be a JSON array; an object or other value makes
                        // getJSONArray throw and shows the parse toast.
                        JSONArray jsonArray = jsonObject.getJSONArray("returnObject");
                        addData(jsonArray);
                        adapter.setData(infoList);
                    }
                } else {//接口调用失败
                    String errorInfo = jsonObject.getString("errorMessage");
                    String errorCode = jsonObject.getString("errorCode");
                    showResultDialog(errorCode, "", errorInfo, "", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ViewUtil.showShortToast(WalletCardActivity.this, getString(R.string.json_exception));//提示解析失败
            }
        }
    }
}
