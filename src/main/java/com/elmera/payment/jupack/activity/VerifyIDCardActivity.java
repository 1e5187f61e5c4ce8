/*
 * Collects a mobile number and a code typed into a cell-style field, then posts both to the member
 * mobile-update endpoint. initView styles the fields and pops the soft keyboard after a delay, and
 * an 11-character number moves focus to the cell field. btNext sends the request through MutiTask,
 * and MyResultCallback reads the JSON reply, opening MobileVerifyActivity_ on success or showing
 * the server error.
 */
package com.elmera.payment.jupack.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.CellEditView;
import com.elmera.payment.jupack.widget.ClearEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_verify_idcard)
public class VerifyIDCardActivity extends BaseActivity {

    @ViewById
    TextView  tvTitle;
    @ViewById
    ImageView ivBack;
    @ViewById
    EditText  editText;
    @ViewById
    Button    btNext;
    @ViewById
    ClearEditText etMobile;

    @ViewById
    CellEditView etIdentityCard;

    @AfterViews
    void initView() {
        tvTitle.setText("验证身份信息");
        ivBack.setVisibility(View.VISIBLE);
        etMobile.setEditStyle(ClearEditText.PHONESTYLE);
        etIdentityCard.bindEditText(editText, btNext);
        etIdentityCard.setIdCard();
        etIdentityCard.setShowMode(false);
        // Bring up the soft keyboard once the views have settled
        Timer timer = new Timer();
        // The task runs once on the Timer's own thread, 500 ms after initView; toggleSoftInput
        // toggles the keyboard rather than forcing it open, so an already visible keyboard would
        // be hidden.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) etIdentityCard.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);


    }

    @TextChange
    void etMobile() {
        // Runs on every text change, and focus jumps only when the value is exactly 11 characters
        // long, for example right after the 11th digit is typed.
        if (etMobile.getValue().length() == 11) {
            etIdentityCard.requestFocus();
        }
    }

    @Click
    void ivBack() {
        finish();
    }

    @Click
    void btNext() {
        // An empty cell field stops here with a dialog; otherwise both trimmed texts are sent,
        // with the cell field's text as the second argument.
        if (etIdentityCard.getText().isEmpty()) {
            showResultDialog("", "", "请输入支付密码", "", null);
        } else {
            String mobile = etMobile.getText().toString().trim();
            String payPwd = etIdentityCard.getText().toString().trim();
            updatePersonMobile(mobile, payPwd);
        }
    }

    /**
     * The body comes from the shared service helper and runs on a MutiTask under task id 0; the
     * reply arrives in MyResultCallback.resultOperate.
     */
    void updatePersonMobile(final String mobile, String payPsw) {
        JSONObject json = service.updatePersonMobile(mobile, payPsw);
        String toDo = "/member/updatePersonMobile.do";
        MutiTask task = new MutiTask(this, new MyResultCallback());
        task.execute(0, toDo, json, null, null);
    }

    class MyResultCallback implements AsyncTaskCallback {
        @Override
        public void resultOperate(int taskId, String result, Object mark) {
            stopProgress();
            ACLogOut.LogV("更换手机号：" + result);
            // A null result is treated as a network failure and reported with the http_exception
            // toast.
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if (bresult) {
                        Intent intent = new Intent(VerifyIDCardActivity.this, MobileVerifyActivity_.class);
                        // The next screen receives the same comeFrom extra this activity was
                        // started with.
                        intent.putExtra("comeFrom", getIntent().getStringExtra("comeFrom"));
                        startActivity(intent);
                        // JSONObject.NULL.equals(null) is true, so a JSON null returnObject is
                        // skipped; a missing key makes get throw, which lands in the catch block
                        // after the next screen has already started.
                        if (!obj.get("returnObject").equals(null)) {
                            JSONObject returnObject = obj.getJSONObject("returnObject");
                            showResultDialog("", "", returnObject.toString(), "", null);
                        }
                    } else {
                        // Both keys must be present; a missing one throws JSONException and the
                        // JSON-error toast is shown instead of the dialog.
                        String errorInfo = obj.getString("errorMessage");
                        String errorCode = obj.getString("errorCode");
                        showResultDialog(errorCode, "", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(VerifyIDCardActivity.this, getString(R.string.json_exception));
                }

            } else {
                ViewUtil.showShortToast(VerifyIDCardActivity.this, getString(R.string.http_exception));
            }
        }
    }
}
