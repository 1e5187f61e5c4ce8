/*
 * Runs the first registration step: mobile number, login password, SMS code and acceptance of the
 * service terms. Tapping btSendSms first asks the server whether the number already belongs to a
 * member (task 2). Only if it does not is an SMS code requested (task 0), which locks the button
 * and starts a background countdown that reports each second to myHandle on the main thread.
 * Tapping btNext verifies the code (task 1) and, on success, opens RegisterGuide02Activity with
 * the number, password, code and the processCode the server returned. One MyResultCallback
 * instance serves all three requests and tells them apart by task id.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.AppConfig;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ClearEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_register_guide1)
public class RegisterGuide01Activity extends BaseActivity {

    @Extra
    String comeFrom;

    @ViewById
    ImageView ivBack;
    @ViewById
    TextView tvTitle;
    @ViewById
    TextView tvRight;
    @ViewById
    ClearEditText etMobile;
    @ViewById
    ClearEditText etPassword;
    @ViewById
    EditText etSmsCode;
    @ViewById
    Button btSendSms;
    @ViewById
    CheckBox cbServiceTerms;
    @ViewById
    TextView tvServiceTerms;
    @ViewById
    Button btNext;

    /**
     * Created in initView, so the request methods must not run before the views are bound.
     */
    MyResultCallback callback;

    /**
     * Built on the main thread at field initialisation, so handleMessage runs there and may update
     * btSendSms while the countdown thread only posts messages.
     */
    private Handler myHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = new Bundle();
            b = msg.getData();

            // Bundle.getInt returns 0 for a missing key, so a message without a count would
            // restore the button.
            int count = b.getInt("count");

            // Count 0 is the last message of a countdown. It restores the text, size, colour and
            // background changed when the SMS was sent and makes the button clickable again.
            if (count == 0) {
                btSendSms.setText(getString(R.string.sms_send));
                btSendSms.setTextSize(16);
                btSendSms.setTextColor(getResources().getColor(R.color.white));
                btSendSms.setBackgroundResource(R.drawable.send_sms);
                btSendSms.setClickable(true);
            } else {
                btSendSms.setTextSize(14);
                // Any other count, e.g. 57, shows the seconds left while the button stays
                // unclickable.
                btSendSms.setText("(" + count + "S)后重新发送");
                btSendSms.setTextColor(getResources().getColor(R.color.white));
            }
        }
    };

    @AfterViews
    void initView() {
        tvTitle.setText("用户注册 1/3");
        ivBack.setVisibility(View.VISIBLE);
        etMobile.setEditStyle(ClearEditText.PHONESTYLE);
        callback = new MyResultCallback();
    }

    // Click
    @Click
    void ivBack() {
        finish();
    }

    // click
    @Click
    void cbServiceTerms() {
        isCanNext();
    }

    @TextChange
    void etMobile() {
        // Moves focus to the password field once 11 characters are entered; nothing is validated
        // here.
        if (etMobile.getValue().length() == 11) {
            etPassword.requestFocus();
        }
    }

    @TextChange
    void etPassword() {
        // Shorter passwords do not re-check btNext, and isCanNext does not test the password
        // length, so the password never blocks the next step.
        if (etPassword.getValue().length() >= 6) {
            isCanNext();
        }
    }

    @TextChange
    void etSmsCode() {
        isCanNext();
    }

    void isCanNext() {
        // btNext is enabled only with a code of at least 4 characters and the terms box checked; a
        // 4-digit code with the box unchecked leaves it disabled.
        if (etSmsCode.getText().toString().length() >= 4 && cbServiceTerms.isChecked()) {
            btNext.setEnabled(true);
        } else {
            btNext.setEnabled(false);
        }
    }

    // Call webService
    public void smsValidationCodeVerify(boolean processFlag, String mobile, String smsCode) {
        JSONObject json = service.smsValidationCodeVerify(processFlag, mobile, smsCode);
        String toDo = "/sms/codeVerify.do";
        MutiTask task = new MutiTask(this, callback);
        // Task id 1 sends the reply to the verification branch of MyResultCallback.
        task.execute(1, toDo, json, null, null);
    }

    void smsValidationCodeSender(String mobileNumber) {

        JSONObject json = service.smsValidationCodeSender(mobileNumber);
        String toDo = "/sms/codeSend.do";
        MutiTask task = new MutiTask(this, callback);
        // Task id 0 sends the reply to the branch that locks btSendSms and starts the countdown.
        task.execute(0, toDo, json, null, null);
    }

    public void findPersonMemberExistByMobile(String mobileNumber) {

        JSONObject json = service.findPersonMemberExistByMobile(mobileNumber);
        String toDo = "/member/existMemberByMobile.do";
        MutiTask task = new MutiTask(this, callback);
        // Task id 2 sends the reply to the membership check, which calls smsValidationCodeSender
        // when the number is new.
        task.execute(2, toDo, json, null, null);
    }

    // Input code Click
    @Click
    void btSendSms() {
        String mobileNumber = etMobile.getValue();

        // The number passes if either test holds, so any 11-character value is accepted even when
        // isMobileNum rejects it.
        if (StringUtil.isMobileNum(mobileNumber) || mobileNumber.length() == 11) {
            // Focus moves to the code field before the server replies, whatever the membership
            // result.
            etSmsCode.requestFocus();
            findPersonMemberExistByMobile(mobileNumber);
        } else {
            showResultDialog("", "", "您的手机号码格式有误", "", null);

        }
    }

    @Click
    void tvServiceTerms() {
        String url = "file:///android_asset/index.html";
        Intent intent = new Intent(this, WapActivity_.class);
        intent.putExtra("targetUrl", url);
        intent.putExtra("comeFrom", "使用条款和隐私政策");
        startActivity(intent);

    }

    // Click verify code
    @Click
    void btNext() {
        String smsCode = etSmsCode.getText().toString();
        // Only the SMS code is read here. The number and password sent to the next screen are read
        // again in MyResultCallback when the reply arrives.
        smsValidationCodeVerify(true, etMobile.getValue(), smsCode);
    }

    // 90s countdown
    public void startCountdown() {

        Thread sleepThreadd = new Thread() {
            // Runs off the main thread so the one-second sleeps do not block the UI; it reaches
            // the views only through myHandle.
            public void run() {
                super.run();

                // Sends 91 messages, from 90 down to 0, one second apart, and stops early once the
                // screen is finished. The button stays unclickable until the 0 message arrives,
                // about 90 s later.
                for (int i = AppConfig.SMS_CODE_TIMEOUT; i >= 0 && !isFinishing(); i--) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("count", i);
                    Message message = new Message();
                    message.setData(bundle);
                    message.what = 1;
                    myHandle.sendMessage(message);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        sleepThreadd.start();
    }

    class MyResultCallback implements AsyncTaskCallback {

        @Override
        public void resultOperate(int taskId, String result, Object extras) {
            // Read when the reply arrives, not when the request was made, so edits made while a
            // request is pending are what gets forwarded.
            String mobileNumber = etMobile.getValue();
            String loginPswd = etPassword.getValue();
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if (bresult) {
                        if (taskId == 0) {
                            // Lock send sms button

                            btSendSms.setClickable(false);
                            startCountdown();
                            btSendSms.setTextSize(14);
                            btSendSms.setTextColor(getResources().getColor(R.color.light_gray));
                            btSendSms.setBackgroundResource(R.drawable.send_sms_is);
                            showResultDialog("", "", "已向" + etMobile.getValue() + "的手机号码发送验证码，请注意查收！", "", null);

                        } else if (taskId == 1) {

                            Intent intent = new Intent(RegisterGuide01Activity.this, RegisterGuide02Activity_.class);
                            intent.putExtra("comeFrom", "registerGuide");
                            intent.putExtra("mobileNumber", mobileNumber);
                            intent.putExtra("loginPswd", loginPswd);
                            intent.putExtra("smsCode", etSmsCode.getText().toString());
                            // Here returnObject is read as a string, while the task 2 branch reads
                            // it as a boolean; each task's reply is parsed by its own branch.
                            intent.putExtra("processCode", obj.getString("returnObject"));
                            startActivity(intent);

                        } else if (taskId == 2) {
                            // false means the number is not yet a member, the only case that goes
                            // on to send an SMS code.
                            Boolean hasReg = obj.getBoolean("returnObject");
                            if (!hasReg) {
                                smsValidationCodeSender(mobileNumber);
                            } else {
                                showResultDialog("", "", "该手机已经注册过了！", "", null);
                            }


                        }
                    } else {
                        // Failed replies from all three tasks share this branch and show the
                        // server's error code and message.
                        String errorInfo = obj.getString("errorMessage");
                        String errorCode = obj.getString("errorCode");

                        // Handler error
                        showResultDialog(errorCode, "", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Also reached when a key a branch expects is missing or has another type,
                    // e.g. a task 2 reply whose returnObject is not a boolean.
                    ViewUtil.showShortToast(RegisterGuide01Activity.this, getString(R.string.json_exception));
                }
            } else {
                // A null result is treated as a network failure for all three tasks.
                ViewUtil.showShortToast(RegisterGuide01Activity.this, getString(R.string.http_exception));
            }

        }
    }

}
