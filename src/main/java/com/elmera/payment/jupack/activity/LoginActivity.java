/*
 * Runs the mobile-and-password login screen. It pre-fills the last mobile number, enables the
 * login button only for an 11-character mobile and a password of 6 or more characters, and checks
 * the password format before posting to /login.do. On success the callback stores the login info,
 * password, token and a yyyyMMddHHmmss login stamp, marks gestures valid, and opens the main
 * screen with CLEAR_TOP. Back navigation depends on the two extras: fromLoading (set by
 * LoadingActivity) and comeFrom equal to "logout".
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmera.payment.jupack.AppContext;
import com.elmera.payment.jupack.AppManager;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.net.child.Token;
import com.elmera.payment.jupack.common.util.SerializableUtil;
import com.elmera.payment.jupack.common.util.SharedPreferencesUtil;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.LoginInfo;
import com.elmera.payment.jupack.widget.ClearEditText;
import com.elmera.payment.jupack.widget.StatusBarCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewById
    TextView txRegister;
    @ViewById
    Button btLogin;
    @ViewById
    TextView tvTitle;
    @ViewById
    ImageView ivBack;
    @ViewById
    TextView tvFindPwd;
    @ViewById
    ClearEditText etMobile;
    @ViewById
    ClearEditText etPassword;
    @ViewById
    ImageView finshiLogin;
    /**
     * Equals "logout" when another screen opened login after logging out; with that value the back
     * button starts the main screen instead of finishing.
     */
    @Extra
    String comeFrom;
    /**
     * Set to "fromLoading" by LoadingActivity when the stored session is older than seven days.
     */
    @Extra
    String fromLoading;

    /**
     * Mobile number read from the "lastLogin" preference and used only to pre-fill the input; an
     * empty value leaves the field blank.
     */
    String paresMobile;
    /**
     * Holds the submitted password until the callback saves it, because the response does not
     * carry the password.
     */
    String pwd;

    @AfterViews
    void initView() {
        tvTitle.setText(getString(R.string.login));
        ivBack.setVisibility(View.VISIBLE);
        //        设置输入框的格式为0  输入手机号码
        etMobile.setEditStyle(ClearEditText.PHONESTYLE);

        paresMobile = (String) SharedPreferencesUtil.getData(this,
                "lastLogin", "");
        ACLogOut.outPrint(LoginActivity.class.getSimpleName(), paresMobile);
        if (!TextUtils.isEmpty(paresMobile)) {
            etMobile.setText(paresMobile);
        }
        if (comeFrom != null && comeFrom.equals("logout")) {
            ivBack.setVisibility(View.VISIBLE);
        } else {
            ivBack.setVisibility(View.VISIBLE);
        }
        StatusBarCompat.compat(this, Color.WHITE);
    }

    /**
     * Both checks run in sequence. From the loading screen the main screen is started, and then,
     * unless comeFrom is "logout", this screen also finishes. With "logout" the main screen is
     * started and this screen stays in the back stack.
     */
    @Click
    void ivBack() {
        if (fromLoading != null && fromLoading.equals("fromLoading")) {
            startActivity(new Intent(this, MainActivity_.class));
        }
        if (comeFrom != null && comeFrom.equals("logout")) {
            startActivity(new Intent(this, MainActivity_.class));
        } else {
            finish();
        }
    }

    /**
     * The system back key follows the same rules as the back arrow.
     */
    @Override
    public void onBackPressed() {
        ivBack();
    }

    @TextChange
    void etMobile() {
        // 11 is the length of a full mobile number here, so typing the last digit moves straight
        // to the password field.
        if (etMobile.getValue().length() == 11) {//如果手机号输入完成,焦点转移到密码框
            etPassword.requestFocus();
        }
        isCanLogin();
    }

    @TextChange
    void etPassword() {
        isCanLogin();
    }

    /**
     * Called after every edit to either field. For example, an 11-character mobile with a
     * 5-character password keeps the button disabled, and the sixth password character enables it.
     */
    void isCanLogin() {
        if (etMobile.getValue().length() == 11 && etPassword.getValue().length() >= 6) {
            btLogin.setEnabled(true);
        } else {
            btLogin.setEnabled(false);
        }
    }


    @Click
    void btLogin() {
        // The length rule only gates the button; the format check runs on tap and shows the rule
        // text as a dialog when the password fails it.
        if (!StringUtil.validPassword(etPassword.getText().toString())) {
            showResultDialog("", "",
                    "密码须为6~12位数字、字母或下划线", "",
                    null);
        } else {
            String mobile = etMobile.getValue().trim();
            // Kept in the field for the callback to save once the server accepts it.
            pwd = etPassword.getValue();
            personalLogin(mobile, pwd);
            // The progress indicator is stopped by the callback whether the request succeeds or
            // fails.
            showProgress();
        }
    }

    @Click
    void txRegister() {
        Intent intent = new Intent(this, RegisterGuide01Activity_.class);
        startActivity(intent);
    }

    @Click
    void tvFindPwd() {
        // Opens mobile verification with comeFrom "findLoginPwd", the first step of the
        // password-recovery flow that ends in LoginPswdFindActivity.
        Intent intent = new Intent(this, MobileVerifyActivity_.class);
        intent.putExtra("comeFrom", "findLoginPwd");
        startActivity(intent);
    }

    /**
     * Posts the credentials to /login.do as task 0; the response is handled by MyResultCallback.
     */
    void personalLogin(String mobile, String pwd) {
        JSONObject json = service.personalLogin(mobile, pwd);
        String toDo = "/login.do";
        MutiTask task = new MutiTask(this, new MyResultCallback());
        task.execute(0, toDo, json, null, null);
    }

    @Click
    void finshiLogin() {
        // Closes this screen and then every activity AppManager tracks.
        finish();
        AppManager.finishAll();
    }

    class MyResultCallback implements AsyncTaskCallback {
        @Override
        public void resultOperate(int taskId, String result, Object extras) {
            ACLogOut.LogV(result);
            // Stopped before any result check so the progress indicator never stays open after a
            // response or a failure.
            stopProgress();
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if (bresult) {
                        Object returnObject = obj.get("returnObject");
                        // JSONObject.NULL equals null, so a success response whose payload is JSON
                        // null stores nothing and does not navigate.
                        if (!returnObject.equals(null)) {
                            JSONObject returnObj = obj
                                    .getJSONObject("returnObject");
                            JSONObject member = returnObj.getJSONObject("token");
                            Gson gson = new Gson();
                            LoginInfo info = gson.fromJson(
                                    returnObj.toString(), LoginInfo.class);
                            Token tokenInfo = gson.fromJson(member.toString(), Token.class);

                            SharedPreferencesUtil.saveData(LoginActivity.this, "logininfo", SerializableUtil.obj2Str(info));
                            // The password is saved only after the server accepts it, so
                            // LoadingActivity can reuse it for automatic login.
                            SharedPreferencesUtil.savaPwd(LoginActivity.this, pwd);
                            SharedPreferencesUtil.saveData(LoginActivity.this, "tokeninfo", SerializableUtil.obj2Str(tokenInfo));
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            String currentLoginTime = simpleDateFormat.format(new Date());
                            //保存最后登陆时间,给手势密码使用.
                            SharedPreferencesUtil.saveData(LoginActivity.this, "lastLoginDate", currentLoginTime);
                            // A fresh password login makes gestures valid again, reversing the
                            // flag LoadingActivity clears after ten minutes.
                            AppContext.isGestureValidity = true;
                            String memberNo = ((AppContext) getApplication()).getPersonMember().memberNo;
                            String pattern = (String) SharedPreferencesUtil.getData(LoginActivity.this, "lockPattern_" + memberNo, "");
                            Intent intent = new Intent(LoginActivity.this, MainActivity_.class);
                            // CLEAR_TOP removes the activities above an existing main screen, so
                            // returning from it does not reopen login.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    } else {
                        // A false result must carry errorMessage and errorCode; if either is
                        // missing, getString throws and the JSON-error toast appears instead.
                        String errorInfo = obj.getString("errorMessage");
                        String errorCode = obj.getString("errorCode");
                        showResultDialog(errorCode, "", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(LoginActivity.this,
                            getString(R.string.json_exception));
                }
            } else {
                ViewUtil.showShortToast(LoginActivity.this,
                        getString(R.string.http_exception));
            }
        }
    }
}
