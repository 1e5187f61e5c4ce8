/*
 * Real-name card application screen. Setup starts findCardApply and shows progress, and the add
 * image asks for confirmation before calling applyCard. MyResultCallback tells replies apart by
 * taskId. Task 0 carries the application history: its counts fill the two summary labels and
 * setData turns its rows into alternating left and right nodes stacked in container. Task 1
 * confirms a new application and shows a dialog that closes the screen. Every reply re-enables the
 * add image and stops progress, while null, failed and unparsable replies end in a network toast,
 * the server's error dialog or a parse toast.
 */
package com.elmera.payment.jupack.activity;

import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.util.DensityUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.WallAuthApplyInfo;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;
import com.elmera.payment.jupack.widget.ResultDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_wallet_authaddition)
public class WalletAuthAdditionActivity extends BaseActivity {
    @ViewById
    ImageView ivBack;
    @ViewById
    TextView tvTitle;
    @ViewById
    TextView tvReceivedSuccess;
    @ViewById
    TextView tvApplySuccess;
    @ViewById
    ImageView ivAddition;

    @ViewById
    RelativeLayout container;

    @AfterViews
    void initView() {
        tvTitle.setText("实名卡申请");
        ivBack.setVisibility(View.VISIBLE);
        findCardApply();
        // The indicator started here is ended by stopProgress in MyResultCallback.
        showProgress();
    }

    void findCardApply() {

    }

    void applyCard() {
    }

    @Click
    void ivBack() {
        finish();
    }

    @Click
    void ivAddition() {
        // Stays disabled while the confirm dialog is open; cancelling it or MyResultCallback sets
        // it clickable again.
        ivAddition.setClickable(false);
        showChoosetDialog("", "确定要申请一张实名卡吗？", "", "", new ChooseDialogFragment.DialogClickListener() {
            @Override
            public void doNegativeClick(ChooseDialogFragment dialog) {
                dialog.dismiss();
                ivAddition.setClickable(true);
            }

            @Override
            public void doPositiveClick(ChooseDialogFragment dialog) {
                // applyCard is started before the dialog closes, and the image stays unclickable
                // until MyResultCallback re-enables it on whatever reply arrives.
                applyCard();
                dialog.dismiss();
                ivAddition.setClickable(false);
            }
        });
    }

    /**
     * Gson maps the rows array onto WallAuthApplyInfo objects, and one node is inflated per entry.
     * Nodes are appended to container without removing the old ones, so each call adds to whatever
     * children are already there.
     */
    void setData(JSONArray jsonArray) {
        Gson gson = new Gson();
        List<WallAuthApplyInfo> infoList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<WallAuthApplyInfo>>() {
        }.getType());
        int len = infoList.size();
        for (int index = 0; index != len; ++index) {
            View view;
            // Even indexes get the left node layout and odd ones the right, so the entries zigzag
            // down the screen.
            if (index % 2 == 0) {
                view = LayoutInflater.from(this).inflate(R.layout.item_wall_leftnode, null);
            } else {
                view = LayoutInflater.from(this).inflate(R.layout.item_wall_rightnode, null);
            }

            TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);//申请状态
            TextView tvDate = (TextView) view.findViewById(R.id.tvDate);//申请时间
            WallAuthApplyInfo info = infoList.get(index);
            tvStatus.setText(Html.fromHtml("申请成功<br/>" + "<font color=\"#dd7e6b\">" + info.statusName + "</font>"));
            // Keeps only the text before the first space of applyTime. With no space, indexOf
            // gives -1 and substring throws, which resultOperate turns into the parse toast.
            tvDate.setText(info.applyTime.substring(0, info.applyTime.indexOf(' ')));
            container.addView(view);
        }

        // Deferred with a Handler post so the sizing loop runs after this call returns; getWidth
        // and getHeight read 0 until layout has measured the views.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int marginTop = 0;
                for (int i = 1; i <= container.getChildCount(); i++) {
                    View childView = container.getChildAt(i - 1);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) childView.getLayoutParams();
                    lp.width = container.getWidth();
                    if (i == 1) {
                        marginTop += 0;
                    } else {
                        // Each node's top offset grows by its own height minus 20dp, so
                        // consecutive nodes overlap. With 100px-tall nodes and 20dp equal to 40px,
                        // the tops fall at 0, 60 and 120.
                        marginTop += childView.getHeight() - DensityUtil.dp2px(WalletAuthAdditionActivity.this, 20.0F);
                    }
                    lp.setMargins(0, marginTop, 0, 0);
                    childView.setLayoutParams(lp);
                }
            }
        });
    }

    class MyResultCallback implements AsyncTaskCallback {//接口返回的结果
        @Override
        public void resultOperate(int taskId, String result, Object obj) {//result是接口返回的内容
            ivAddition.setClickable(true);
            stopProgress();
            if (result == null) {//失败
                ViewUtil.showShortToast(WalletAuthAdditionActivity.this
                        , getString(R.string.http_exception));//提示网络失败
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);//声明一个json object把result放进去
                boolean bresult = jsonObject.getBoolean("result");//判断接口是否成功
                if (bresult) {//接口调用成功
                    // Replies with taskId 0 carry the history list and counts, while taskId 1
                    // acknowledges a new application; other ids are ignored.
                    if (taskId == 0) {
                        // org.json returns JSONObject.NULL for a JSON null, and NULL.equals(null)
                        // is true, so a null returnObject skips the update; a missing key throws
                        // instead and shows the parse toast.
                        if (!jsonObject.get("returnObject").equals(null)) {
                            JSONObject returnObj = jsonObject.getJSONObject("returnObject");
                            JSONArray jsonArray = returnObj.getJSONArray("rows");
                            JSONObject otherData = returnObj.getJSONObject("otherData");
                            tvReceivedSuccess.setText("申请成功\n" + otherData.getString("applyCount"));
                            tvApplySuccess.setText("已领取\n" + otherData.getString("drawCount"));
                            setData(jsonArray);
                        }
                    } else if (taskId == 1) {
                        showResultDialog("", "申请成功！", "有效期为7天，请尽快领取！", "", new ResultDialogFragment.DialogClickListener() {
                            @Override
                            public void doClick(ResultDialogFragment dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    }

                } else {//接口调用失败
                    String errorInfo = jsonObject.getString("errorMessage");
                    String errorCode = jsonObject.getString("errorCode");
                    showResultDialog(errorCode, "", errorInfo, "", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ViewUtil.showShortToast(WalletAuthAdditionActivity.this, getString(R.string.json_exception));//提示解析失败
            }
        }
    }
}
