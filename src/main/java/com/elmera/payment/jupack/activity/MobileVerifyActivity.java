/*
 * Runs the SMS verification step for three flows, chosen by the comeFrom extra: login password
 * recovery, payment password recovery and mobile number change. The send button sends a code and
 * starts a countdown. For login recovery it first checks that an account exists for the number.
 * The next button verifies the code, and on success the screen either opens the next recovery
 * screen or submits the mobile change. Every request goes through MutiTask with a numeric task id
 * (0 to 3), and MyResultCallback branches on that id. The mobileNumber field and getMobile decide
 * which number each request uses.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.AppConfig;
import com.elmera.payment.jupack.AppManager;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.SharedPreferencesUtil;
import com.elmera.payment.jupack.common.util.SmsContent;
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

/**
 * 手机验证
 */
@EActivity(R.layout.activity_mobile_verify)
public class MobileVerifyActivity extends BaseActivity {

    /**
     * Payment password block. It is made visible only for mobileModify, and it takes focus once an
     * 11-digit number is present.
     */
    @ViewById
    LinearLayout pay_pswd;
    @ViewById
    Button btSendSms;
    @ViewById
    EditText etSmsCode;
    @ViewById
    Button btNext;
    @ViewById
    ImageView ivBack;
    @ViewById
    ClearEditText etMobile;
    @ViewById
    ClearEditText etPayPswd;
    @ViewById
    TextView tvTitle;
    /**
     * Flow selector injected from the intent. It is compared against findLoginPwd, findpaypwd and
     * mobileModify; any other value leaves the default title and button text.
     */
    @Extra
    String comeFrom;
    @Extra
    String mobile;

    String mobileNumber;

    /**
     * Shared by the send, verify and existence requests; the callback keeps no state of its own,
     * so one instance serves all of them.
     */
    MyResultCallback callback;

    SmsContent content; //短信监听内容
    /**
     * Created without a Looper, so it is bound to the thread that builds the activity and can
     * touch the button safely. It receives the ticks posted by startCountdown.
     */
    private Handler myHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            int count = bundle.getInt("count");

            // The final tick restores the send button's label, size and background. It also makes
            // the button clickable again, undoing the setClickable(false) in the task 0 callback.
            if (count == 0) {
                btSendSms.setText(getString(R.string.sms_send));
                btSendSms.setTextSize(16);
                btSendSms.setTextColor(getResources().getColor(R.color.white));
                btSendSms.setBackgroundResource(R.drawable.send_sms);
                btSendSms.setClickable(true);
            } else {
                btSendSms.setTextSize(12);
                btSendSms.setText("(" + String.valueOf(count) + "S)后重新发送");
                btSendSms.setTextColor(getResources().getColor(R.color.white));
            }
        }
    };


    @AfterViews
    void initView() {
        Bundle b = this.getIntent().getExtras();
        // The comeFrom field is already injected at this point; the extras check only confirms the
        // key was actually sent.
        if (b != null && b.containsKey("comeFrom")) {
            if ("findLoginPwd".equals(comeFrom)) {
                tvTitle.setText("找回登录密码 1/2");
                // Login recovery can be reached with no logged-in member, so the field is cleared
                // for the user to type a number.
                if (appContext.getPersonMember() == null) {
                    etMobile.setText("");
                } else {
                    etMobile.setText(appContext.getPersonMember().mobile);
                }
            } else if ("findpaypwd".equals(comeFrom)) {
                tvTitle.setText("找回支付密码 1/2");
                etMobile.setText(appContext.getPersonMember().mobile);
            } else if ("mobileModify".equals(comeFrom)) {
                tvTitle.setText("更改手机");
                btNext.setText("完 成");
                // Reveals the payment password field, whose value updatePersonMobile sends after
                // the code is verified.
                pay_pswd.setVisibility(View.VISIBLE);
            }
        }
        ivBack.setVisibility(View.VISIBLE);
        etMobile.setEditStyle(ClearEditText.PHONESTYLE);
        callback = new MyResultCallback();

        // When the member has a non-empty mobile, mobileNumber holds the real number and the field
        // shows only the masked form, locked. Otherwise, and on a mobile change, where the new
        // number is typed, mobileNumber stays null and getMobile reads whatever is typed.
        if (appContext.getPersonMember() != null && !"mobileModify".equals(comeFrom)) {
            // An empty stored mobile leaves the field editable, so the user types the number and
            // mobileNumber stays null.
            if (appContext.getPersonMember().mobile.length() > 0) {
                mobileNumber = appContext.getPersonMember().mobile;
                etMobile.setText(StringUtil.coverMobileNo(mobileNumber));
                etMobile.setEnabled(false);
            } else {
                //无法获取手机号码
                etMobile.setEnabled(true);
            }
        }
    }

    @Click
    void ivBack() {
        finish();
    }

    @TextChange
    void etMobile() {
        // Also fires on the setText calls in initView. A masked, locked field still yields the
        // real 11-digit number through mobileNumber.
        if (getMobile(mobileNumber).length() == 11) {
            pay_pswd.requestFocus();
        }
    }


    /**
     * 检测是否可以点击下一步
     */
    @TextChange
    void etSmsCode() {
        isCanNext();
    }

    /**
     * The next button is enabled from four characters up; "123" keeps it disabled and "1234"
     * enables it. Longer codes are also accepted.
     */
    void isCanNext() {
        if (etSmsCode.getText().toString().length() < 4) {
            btNext.setEnabled(false);
        } else {
            btNext.setEnabled(true);
        }
    }


    /**
     * 查询系统此用户是否存在
     */
    public void findPersonMemberExistByMobile(String mobileNumber) {
        // Task 2. The callback reads returnObject as a boolean and sends the code only when it is
        // true.
        JSONObject json = service.findPersonMemberExistByMobile(mobileNumber);
        String toDo = "/member/existMemberByMobile.do";
        MutiTask task = new MutiTask(this, callback);
        // The first execute argument is the task id that MyResultCallback switches on.
        task.execute(2, toDo, json, null, null);

    }

    
    /**
     * 发送验证码
     */
    void smsValidationCodeSender(String mobileNumber) {
        JSONObject json = service.smsValidationCodeSender(mobileNumber);
        String toDo = "/sms/codeSend.do";
        MutiTask task = new MutiTask(this, callback);
        // Task 0. On success the callback locks the button and starts the countdown.
        task.execute(0, toDo, json, null, null);
    }
    
    /**
     * 短信验证 --公共的
     */
    public void smsValidationCodeVerify(boolean processFlag, String mobile, String smsCode) {
        // Task 1. On success, returnObject is forwarded to the next screen as processCode.
        JSONObject json = service.smsValidationCodeVerify(processFlag, mobile, smsCode);
        String toDo = "/sms/codeVerify.do";
        MutiTask task = new MutiTask(this, callback);
        task.execute(1, toDo, json, null, null);
    }
    
    /**
     * 更改手机
     */
    void updatePersonMobile(String mobileNo, String payPsw){
        JSONObject json = service.updatePersonMobile(mobileNo, payPsw);
        String toDo = "/member/updatePersonMobile.do";
        // Task 3 uses a fresh callback instance; it behaves the same as the shared one because
        // MyResultCallback has no fields.
        MutiTask task = new MutiTask(this, new MyResultCallback());
        task.execute(3, toDo, json, null, null);
    }



    /**
     * The argument is only tested for emptiness. When it is non-empty the field mobileNumber is
     * returned, not knownMobile. The field text cannot be used in that case because it holds the
     * masked number.
     */
    public String getMobile(String knownMobile) {
        String mobile;
        if (TextUtils.isEmpty(knownMobile)) {
            mobile = etMobile.getValue();
        } else {
            mobile = mobileNumber;
        }
        return mobile;
    }

    /**
     * 发送验证码
     */
    @Click
    void btSendSms() {
        // For findLoginPwd the code is not sent directly. The existence check (task 2) runs first,
        // and its callback sends the code only if the account exists.
        String mobile = getMobile(mobileNumber);
        // The number format is validated here by StringUtil.isMobileNum, unlike btNext, which
        // checks only the length.
        if (!StringUtil.isMobileNum(mobile)) {
            showResultDialog("", "", "请填写正确的手机号码", "", null);
        } else {
            // Focus moves to the code field before the request finishes, even if the send then
            // fails.
            etSmsCode.requestFocus();
            if ("findLoginPwd".equals(comeFrom)) { //验证手机是否存在
                findPersonMemberExistByMobile(mobile);
            } else {
                smsValidationCodeSender(mobile);
            }
        }
    }

    /**
     * 下一步事件
     */
    @Click
    void btNext() { 
        // Only the length is checked here, not the number format.
        String mobile = getMobile(mobileNumber);
        if (mobile.length() != 11) {
            showResultDialog("", "", getString(R.string.mobile_length_error), "", null);
        } else {
            // The code is sent as typed; the server decides whether it is valid.
            String smsCode = etSmsCode.getText().toString();
            smsValidationCodeVerify(true, mobile, smsCode);
        }
    }

    /**
     * Handles every task's response, which is expected to be JSON with a boolean result plus
     * returnObject, or errorMessage and errorCode. A null result shows the HTTP error toast. A
     * missing key or bad JSON throws and is caught, showing the JSON error toast.
     */
    class MyResultCallback implements AsyncTaskCallback {

        public void resultOperate(int taskId, String result, Object extras) {
            ACLogOut.LogV("result = " + result);
            if (result != null) {

                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if (bresult) { //result为true时操作

                        if (taskId == 0) { //发送短信状态等待重新发送
                            btSendSms.setClickable(false);
                            startCountdown();
                            btSendSms.setTextSize(14);
                            btSendSms.setTextColor(getResources().getColor(R.color.white));
                            btSendSms.setBackgroundResource(R.drawable.send_sms_is);
                            // The confirmation dialog shows the number in masked form, built from
                            // the real number returned by getMobile.
                            showResultDialog("", "", "已向" + StringUtil.coverMobileNo(getMobile(mobileNumber)) + "的手机号码发送验证码，请注意查收！",
                                    "", null);

                        } else if (taskId == 1) { //验证动态码成功回调
                            //找回登录密码
                            if ("findLoginPwd".equals(comeFrom)) {
                                // This screen is not finished, so pressing back on the next screen
                                // returns here.
                                Intent intent = new Intent(MobileVerifyActivity.this, LoginPswdFindActivity_.class);
                                intent.putExtra("comeFrom", "findLoginPwd");
                                intent.putExtra("mobileNo", getMobile(mobileNumber));
                                intent.putExtra("smsCode", etSmsCode.getText().toString());
                                intent.putExtra("processCode", obj.getString("returnObject"));
                                startActivity(intent);

                            }
                            //找回支付密码
                            else if ("findpaypwd".equals(comeFrom)) { //短信验证码验证成功时，跳到下一步
                                Intent intent = new Intent(MobileVerifyActivity.this, PayPswdFindActivity_.class);
                                intent.putExtra("comeFrom", "findpaypwd");
                                intent.putExtra("mobileNo", getMobile(mobileNumber));
                                intent.putExtra("smsCode", etSmsCode.getText().toString());
                                intent.putExtra("processCode", obj.getString("returnObject"));
                                startActivity(intent);

                            }// 更改手机
                            else if ("mobileModify".equals(comeFrom)) {
                                    // Verification success chains straight into task 3, which
                                    // sends the new number and the typed payment password.
                                    updatePersonMobile(getMobile(mobileNumber), etPayPswd.getValue());
                            }

                        } else if (taskId == 2) {
                            // Auto-unboxed; a missing returnObject throws and is reported through
                            // the catch below.
                            Boolean hasReg = obj.getBoolean("returnObject");
                            if (hasReg) {
                                smsValidationCodeSender(getMobile(mobileNumber));
                            } else {
                                showResultDialog("", "", "账号不存在，请重新输入!", "", null);
                            }
                        } else if (taskId == 3) {//更改手机
                            // After a successful change, the cached member is dropped and the new
                            // number is stored as lastLogin.
                            appContext.removeMemberInfo();
                            SharedPreferencesUtil.saveData(MobileVerifyActivity.this, "lastLogin", getMobile(mobileNumber));
                            AppManager.removeActivity(2, LoginActivity_.class);
                        }


                    } else { //false返回
                        // getString throws when either key is absent, which also ends in the JSON
                        // error toast.
                        String errorInfo = obj.getString("errorMessage");
                        String errorCode = obj.getString("errorCode");
                        showResultDialog(errorCode, "", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(MobileVerifyActivity.this, getString(R.string.json_exception));
                }
            } else {
                ViewUtil.showShortToast(MobileVerifyActivity.this, getString(R.string.http_exception));
            }
        }
    }

    /**
     * 设置倒计时90秒
     */
    public void startCountdown() {
        // Runs on its own thread and posts one tick per second to myHandle, which does the UI
        // work. That is 91 ticks, from 90 down to 0, fewer if the screen is finished first. An
        // interrupt only logs the error and the loop carries on.
        Thread newThread = new Thread() {
            @Override
            public void run() {
                super.run();
                int count = AppConfig.SMS_CODE_TIMEOUT;
                // isFinishing is checked every tick, so no more messages are posted once the
                // screen is closing.
                while (count >= 0 && !isFinishing()) {
                    Bundle b = new Bundle();
                    // Post-decrement: the message carries the current value and the loop stops
                    // after sending 0.
                    b.putInt("count", count--);
                    Message m = new Message();
                    m.setData(b);
                    // what is set, but the handler reads only the count in the bundle.
                    m.what = 1;
                    myHandle.sendMessage(m);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        newThread.start();
    }

}
