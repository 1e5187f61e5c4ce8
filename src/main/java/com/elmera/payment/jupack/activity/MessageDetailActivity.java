/*
 * Shows one message passed in as the info extra. Each time the screen resumes, it sends the
 * message's id and read flag to the message-detail endpoint. The views are filled from the extra
 * in iniView, not from the reply. MyResultCallback shows a dialog when the result is false and a
 * toast when the reply is missing or cannot be parsed.
 */
package com.elmera.payment.jupack.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.MessageInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_message_detail)
public class MessageDetailActivity extends BaseActivity {

    @ViewById
    ImageView ivBack;
    @ViewById
    TextView tvTitle, tvDate, tvSource, tvContent;
    /**
     * Injected from the intent extra named info, which MessageActivity supplies. It must be
     * present because iniView reads its fields directly.
     */
    @Extra
    MessageInfo info;

    @AfterViews
    void iniView(){
        tvTitle.setText(getString(R.string.message_detail));
        ivBack.setVisibility(View.VISIBLE);
        tvDate.setText(info.createDate);
        tvSource.setText(getString(R.string.app_name));
        tvContent.setText(info.content);

    }

    @Override
    protected void onResume() {
        super.onResume();
        findMessageInfo();
    }

    /**
     * Sent only while a member is signed in. Progress is shown before the request and stopped
     * first thing in the callback.
     */
    void findMessageInfo() {
        if (appContext.getPersonMember() != null) {
            showProgress();
            JSONObject json = service.findMessageInfo(info.id,info.readed);
            String toDo = "/msg/messageDetail.do";
            MutiTask task = new MutiTask(this, new MyResultCallback());
            task.execute(0, toDo, json, null, null);
        }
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
                        // A JSON null returnObject equals null and is skipped. The reply's
                        // contents do not change the views.
                        if (!obj.get("returnObject").equals(null)) {
                            obj.getJSONObject("returnObject");
                        }
                    } else {
                        String errorInfo = obj.getString("errorMessage");
                        String errorCode = obj.getString("errorCode");
                        showResultDialog(errorCode, "", errorInfo, "", null);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(MessageDetailActivity.this, getString(R.string.json_exception));
                }
            } else {
                ViewUtil.showShortToast(MessageDetailActivity.this, getString(R.string.http_exception));
            }
        }
    }

    @Click
    void ivBack(){
        finish();
    }
}
