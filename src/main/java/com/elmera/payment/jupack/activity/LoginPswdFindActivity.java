/*
 * Runs the second step of login-password recovery, titled "2/2". It receives the mobile number,
 * process code and SMS code as extras from the earlier step. The new password must be at least six
 * characters to enable the button and must match its confirmation before it is posted to
 * /member/resetLoginPassword.do. Both the cancel path and the success path call
 * AppManager.removeActivity(2, null) to leave the flow.
 */
package com.elmera.payment.jupack.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.AppManager;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;
import com.elmera.payment.jupack.widget.ClearEditText;
import com.elmera.payment.jupack.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_find_login_pswd)
public class LoginPswdFindActivity extends BaseActivity {
    @Extra
    String mobileNo;
    /**
     * Passed from the earlier verification step and sent back unchanged with the reset request,
     * together with smsCode.
     */
    @Extra
    String processCode;
    @Extra
    String smsCode;
    @ViewById
    ImageView ivBack;
    @ViewById
    TextView tvTitle;
    @ViewById
    TextView tvRight;
    @ViewById
    Button btNext;
    @ViewById
    ClearEditText login_pswd;
    @ViewById
    ClearEditText re_login_pswd;

    @AfterViews
    void iniView() {
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setText("找回登录密码 2/2");
    }

    /**
     * Sends the mobile, process code, new password and SMS code as task 0; the confirmation field
     * is not sent.
     */
    void resetPwd() {
        JSONObject json = service.resetPwd(mobileNo, processCode, login_pswd.getText().toString(), smsCode);
        String toDo = "/member/resetLoginPassword.do";
        MutiTask task = new MutiTask(this, new MyResultCallback());
        task.execute(0, toDo, json, null, null);
    }

    /**
     * The back arrow finishes only this screen, while the system back key and the right title
     * button ask for confirmation first.
     */
    @Click
    void ivBack() {
        finish();
    }

    @Click
    void tvRight() {
        showDialog();
    }

    @Override
    public void onBackPressed() {
        showDialog();
    }

    void showDialog() {
        // The negative button only closes the dialog. The positive button cancels the reset by
        // calling AppManager.removeActivity(2, null) and then closes the dialog.
        showChoosetDialog("", "取消重设登录密码操作", "按错了", "确认",
                new ChooseDialogFragment.DialogClickListener() {

                    @Override
                    public void doPositiveClick(ChooseDialogFragment fragment) {
                        AppManager.removeActivity(2, null);
                        fragment.dismiss();
                    }

                    @Override
                    public void doNegativeClick(ChooseDialogFragment fragment) {
                        fragment.dismiss();
                    }
                });
    }

    /**
     * Only the first field is watched, so the button reflects its length alone; the confirmation
     * is compared on tap.
     */
    @TextChange
    void login_pswd() {
        if (login_pswd.getText().length() < 6) {
            btNext.setEnabled(false);
        } else {
            btNext.setEnabled(true);
        }
    }

    @Click
    void btNext() {
        // The new password is sent only when the confirmation field holds the same text.
        if (!login_pswd.getText().toString().equals(re_login_pswd.getText().toString())) {
            showResultDialog("", "温馨提示", "两次输入的密码不一致，请重新输入", "", null);
        } else {
            // Disabling clicks while the request is in flight prevents a second submission; the
            // callback turns them back on.
            btNext.setClickable(false);
            showProgress();
            resetPwd();
        }
    }

    class MyResultCallback implements AsyncTaskCallback {

        @Override
        public void resultOperate(int taskId, String result, Object extras) {
            // Progress and clickability are restored before the result is examined, so they
            // recover on every outcome.
            stopProgress();
            btNext.setClickable(true);
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if (bresult) {
                        showResultDialog("", "",
                                "重设登录密码成功!", "前往登录",
                                new ResultDialogFragment.DialogClickListener() {

                                    @Override
                                    public void doClick(ResultDialogFragment fragment) {
                                        // After a successful reset the button leaves the recovery
                                        // flow with the same AppManager call the cancel dialog
                                        // uses.
                                        AppManager.removeActivity(2, null);
                                    }
                                });

                    } else {
                        // A server rejection shows its code and message; missing keys fall through
                        // to the JSON-error toast.
                        String errorInfo = obj.getString("errorMessage");
                        String errorCode = obj.getString("errorCode");
                        showResultDialog(errorCode, "", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(LoginPswdFindActivity.this,
                            getString(R.string.json_exception));
                }
            } else {
                ViewUtil.showShortToast(LoginPswdFindActivity.this,
                        getString(R.string.http_exception));
            }
        }
    }
}
