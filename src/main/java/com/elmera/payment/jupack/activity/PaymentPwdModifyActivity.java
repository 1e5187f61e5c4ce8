/*
 * Lets a member change the payment password. Two CellEditView entries take the current and the new
 * password, each bound to hidden EditTexts. btNext checks the new one's length and posts both
 * through MutiTask to the update endpoint. MyResultCallback reports the outcome in a dialog and
 * finishes the screen on success. btNext stays unclickable from the tap until the reply arrives,
 * so only one request is in flight.
 */
package com.elmera.payment.jupack.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.CellEditView;
import com.elmera.payment.jupack.widget.ResultDialogFragment;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 修改支付密码
 *
 */
@EActivity(R.layout.activity_modifypaypwd)
public class PaymentPwdModifyActivity extends BaseActivity {

    @ViewById
    TextView tvTitle;
    @ViewById
    ImageView ivBack;
    @ViewById
    Button btNext;
    @ViewById
    CheckBox cbShowPwd;
    @ViewById
    CellEditView etNewPaymentPwd, etPaymentPwd;
    @ViewById
    EditText editText, editText2;

    @AfterViews
    void initView() {
        tvTitle.setText("修改手机支付密码");
        ivBack.setVisibility(View.VISIBLE);

        btNext.setEnabled(true);
        etPaymentPwd.bindEditText(editText, editText2);
        etNewPaymentPwd.bindEditText(editText2, null);
        // After 500 ms the soft keyboard is toggled so typing can start without a tap; the
        // TimerTask runs on the Timer's own thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) etPaymentPwd.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    /**
     * Only sends the request; the caller shows progress and disables btNext, and the callback
     * undoes both.
     */
    void pwdSetting(String oldPwd, String pwd) {
        JSONObject json = service.payPswdModify(oldPwd, pwd);
        String toDo = "/member/updatePayPassword.do";
        MutiTask task = new MutiTask(this, new MyResultCallback());
        // No extras are passed; the callback reads only the result string.
        task.execute(0, toDo, json, null, null);
    }

    @Click
    void ivBack() {
        finish();
    }

    @Click
    void cbShowPwd() {
        // Both entries switch between shown and hidden digits together.
        if (cbShowPwd.isChecked()) {
            etPaymentPwd.setShowMode(true);
            etNewPaymentPwd.setShowMode(true);
        } else {
            etPaymentPwd.setShowMode(false);
            etNewPaymentPwd.setShowMode(false);
        }
    }

    @Click
    void btNext() {
        btNext.setClickable(false);
        // Only the new password's length is checked, against 6; the current one is sent as typed.
        if (etNewPaymentPwd.getText().length() < 6) {
            showResultDialog("", "", "支付密码由6为数字组成", "", null);
            // No request is made on this path, so no callback would make the button clickable
            // again.
            btNext.setClickable(true);
        } else {
            showProgress();
            pwdSetting(etPaymentPwd.getText(), etNewPaymentPwd.getText());
        }
    }

    class MyResultCallback implements AsyncTaskCallback {
        @Override
        public void resultOperate(int taskId, String result, Object extras) {
            // Logs the raw reply, null included, before any parsing.
            ACLogOut.LogV(PaymentPwdModifyActivity.class.getSimpleName() + "|" + result);
            stopProgress();
            btNext.setClickable(true);
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if (bresult) {
                        // Finishing is left to the dialog's click, so the message is read before
                        // the screen closes.
                        showResultDialog("", "", "支付密码修改成功！", "", new ResultDialogFragment.DialogClickListener() {
                            @Override
                            public void doClick(ResultDialogFragment dialogFragment) {
                                finish();
                            }
                        });
                    } else {
                        // On failure no listener is given, so the screen stays open for another
                        // try; a missing errorMessage throws and shows the JSON toast instead.
                        String errorInfo = obj.getString("errorMessage");
                        showResultDialog("", "", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(PaymentPwdModifyActivity.this, getString(R.string.json_exception));
                }
            } else {
                ViewUtil.showShortToast(PaymentPwdModifyActivity.this, getString(R.string.http_exception));
            }
        }
    }
}
