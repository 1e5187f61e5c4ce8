/*
 * Runs the screen for changing the login password while signed in. It takes the current and new
 * passwords, enables submit only when both have at least six characters, and lets a checkbox show
 * or mask both fields. Before posting to /member/updateLoginPassword.do it checks only the new
 * password's format. After a successful change, the dialog's button clears the stored member and
 * calls AppManager.removeActivity(2, LoginActivity_.class) so the user signs in again.
 */
package com.elmera.payment.jupack.activity;

import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.AppManager;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_modifyloginpwd)

public class LoginPwdModifyActivity extends BaseActivity {
    @ViewById
    TextView tvTitle;
    @ViewById
    ImageView ivBack;
    @ViewById
    EditText etPassword;
    @ViewById
    EditText etNewPassword;
    @ViewById
    CheckBox cbShowPwd;
    @ViewById
    Button btNext;

    @AfterViews
    void iniView() {
        tvTitle.setText(getString(R.string.password_login_modify));
        ivBack.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the old and new passwords as task 0; the response goes to MyResultCallback.
     */
    void pwdSetting(String oldPwd, String pwd) {
        JSONObject json = service.loginPswdModify(oldPwd, pwd);
        String toDo = "/member/updateLoginPassword.do";
        MutiTask task = new MutiTask(this, new MyResultCallback());
        task.execute(0, toDo, json, null, null);
    }

    @Click
    void ivBack() {
        finish();
    }

    @TextChange
    void etPassword() {
        cheackData();
    }

    @TextChange
    void etNewPassword() {
        cheackData();
    }

    /**
     * Shared by both text watchers. For example, a 6-character old password with a 5-character new
     * one keeps the button disabled until the new one reaches six.
     */
    void cheackData() {
        if (etPassword.getText().length() < 6 || etNewPassword.getText().length() < 6) {
            btNext.setEnabled(false);
        } else {
            btNext.setEnabled(true);
        }
    }

    @Click
    void cbShowPwd() {
        // Checked shows both fields as plain text, and unchecked masks both; the two fields always
        // switch together.
        if (cbShowPwd.isChecked()) {
            etPassword.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            etNewPassword.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            etPassword.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());

            etNewPassword.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
        // The transformation is swapped on both fields, so both cursors are placed at the end of
        // their text.
        Selection.setSelection(etPassword.getText(), etPassword.getText()
                .length()); // 光标移到末尾
        Selection.setSelection(etNewPassword.getText(), etNewPassword.getText()
                .length()); // 光标移到末尾
    }

    @Click
    void btNext() {
        // Only the new password is checked against the format rule; the old one is sent as typed
        // for the server to verify.
        if (!StringUtil.validPassword(etNewPassword.getText().toString())) {
            showResultDialog("", "",
                    "密码须为6~12位数字、字母或下划线", "",
                    null);
        } else {
            // Blocks repeat taps until the callback restores clickability.
            btNext.setClickable(false);
            pwdSetting(etPassword.getText().toString(), etNewPassword.getText().toString());
            showProgress();
        }
    }

    class MyResultCallback implements AsyncTaskCallback {

        @Override
        public void resultOperate(int taskId, String result, Object extras) {
            // Restored first so the screen recovers whether the response succeeds, fails or cannot
            // be parsed.
            stopProgress();
            btNext.setClickable(true);
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if (bresult) {
                        showResultDialog("", "",
                                "更改成功！请使用新密码重新登录~",
                                "", new ResultDialogFragment.DialogClickListener() {

                                    @Override
                                    public void doClick(ResultDialogFragment fragment) {
                                        // The old session is cleared before AppManager is called
                                        // with LoginActivity_, so the user must sign in with the
                                        // new password.
                                        appContext.removeMemberInfo();
                                        AppManager.removeActivity(2, LoginActivity_.class);
                                    }
                                });

                    } else {
                        // A rejected change, such as a wrong current password reported by the
                        // server, shows the returned code and message.
                        String errorInfo = obj.getString("errorMessage");
                        String errorCode = obj.getString("errorCode");
                        showResultDialog(errorCode, "", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(LoginPwdModifyActivity.this,
                            getString(R.string.json_exception));
                }
            } else {
                ViewUtil.showShortToast(LoginPwdModifyActivity.this,
                        getString(R.string.http_exception));
            }
        }
    }
}
