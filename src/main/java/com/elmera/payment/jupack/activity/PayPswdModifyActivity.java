/*
 * Changes the payment password using the current password and a new one entered twice, then posts
 * the old and new values to the update endpoint. Each text change re-runs cheackData, which
 * enables Next only while all three fields hold at least six characters. A field that reaches
 * exactly six moves focus onward. Next checks that the two new entries match before starting a
 * MutiTask, whose MyResultCallback reports the result and closes the screen on success. The
 * forgotten-password link leaves for mobile verification in the find flow.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ClearEditText;
import com.elmera.payment.jupack.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_pay_pswd_modify)
public class PayPswdModifyActivity extends BaseActivity {

    @ViewById
    ImageView ivBack;
    @ViewById
    TextView tvTitle, forgetPswd;
    @ViewById
    ClearEditText pay_pswd, new_pay_pswd, re_new_pay_pswd;
    @ViewById
    Button btNext;

    @ViewById
    View top_view;

    @AfterViews
    void initView() {
        tvTitle.setText("更改支付密码");
        ivBack.setVisibility(View.VISIBLE);
    }

    @Click
    void ivBack() {
        finish();
    }

    @Click
    void forgetPswd() {
        Intent intent = new Intent(this, MobileVerifyActivity_.class);
        // "findpaypwd" is the same value PayPswdFindActivity checks to choose its title, back
        // handling and reset request.
        intent.putExtra("comeFrom", "findpaypwd");
        startActivity(intent);
    }

    @TextChange
    void pay_pswd() {
        if (pay_pswd.getText().length() == 6) {
            new_pay_pswd.requestFocus();
        }
        cheackData();
    }

    @TextChange
    void new_pay_pswd() {
        if (new_pay_pswd.getText().length() == 6) {
            re_new_pay_pswd.requestFocus();
        }
        cheackData();
    }

    @TextChange
    void re_new_pay_pswd() {
        cheackData();
    }

    void cheackData() {
        // The check uses >= rather than ==, so for example 6, 6 and 7 characters still enable
        // Next. Whether the new entries match is checked later, in btNext.
        if (pay_pswd.getText().length() >= 6 &&
                new_pay_pswd.getText().length() >= 6 &&
                re_new_pay_pswd.getText().length() >= 6) {
            btNext.setEnabled(true);
        } else {
            btNext.setEnabled(false);
        }
    }

    @Click
    void btNext() {
        // Only the new password and its confirmation are compared, and the current password is
        // sent as typed. On a mismatch both are cleared, which fires their text-change handlers,
        // so cheackData keeps Next disabled until both are retyped.
        if (!new_pay_pswd.getValue().equals(re_new_pay_pswd.getValue())) {
            btNext.setEnabled(false);
            showResultDialog("", "温馨提示", "两次输入的密码不一至，请重新输入", "",
                    null);
            new_pay_pswd.setText("");
            re_new_pay_pswd.setText("");
        } else {
            // The button is made unclickable before the request so repeated taps cannot start a
            // second update. The callback makes it clickable again.
            btNext.setClickable(false);
            if (new_pay_pswd.getText().length() < 6) {
                showResultDialog("", "", "支付密码由6为数字组成", "", null);
            } else {
                showProgress();
                pwdSetting(pay_pswd.getText().toString(), new_pay_pswd.getText().toString());
            }
        }
    }

    void pwdSetting(String payPwd, String newPayPwd) {
        JSONObject initObject = service.payPswdModify(payPwd, newPayPwd);
        String toDo = "/member/updatePayPassword.do";
        MutiTask task = new MutiTask(this, new MyResultCallback());
        // Task id 0 is passed, but this callback ignores taskId and treats every result the same
        // way.
        task.execute(Integer.valueOf(0), toDo, initObject, null, null);
    }


    class MyResultCallback implements AsyncTaskCallback {

        @Override
        public void resultOperate(int taskId, String result, Object extValue) {
            // This runs before parsing, so progress and the button are restored on every outcome.
            stopProgress();
            btNext.setClickable(true);
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if (bresult) {
                        showResultDialog("", "",
                                "支付密码修改成功！", "", new ResultDialogFragment.DialogClickListener() {
                            @Override
                            public void doClick(ResultDialogFragment dialog) {
                                // finish runs only when the user dismisses the success dialog, not
                                // when the dialog appears.
                                finish();
                            }
                        });
                    } else {
                        // If errorMessage or errorCode is missing, a JSONException is thrown and
                        // the catch shows the JSON error toast.
                        String errorInfo = obj.getString("errorMessage");
                        String errorCode = obj.getString("errorCode");
                        showResultDialog(errorCode, "", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(PayPswdModifyActivity.this, getString(R.string.json_exception));
                }
            } else {
                ViewUtil.showShortToast(PayPswdModifyActivity.this, getString(R.string.http_exception));
            }
        }
    }

}
