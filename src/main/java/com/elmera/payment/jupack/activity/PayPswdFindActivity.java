/*
 * Collects a new payment password twice and, in the find-password flow, sends it with the SMS code
 * and process code to the reset endpoint. The comeFrom extra, either "mobileModify" or
 * "findpaypwd", chooses the title and what the back confirmation does. Typing six characters in
 * the first field moves focus to the second, and six in the second enables Next when the first
 * also holds six. Next compares the two entries, then hands the request to a MutiTask whose
 * MyResultCallback ends the progress display, restores the button and shows the server's outcome.
 */
package com.elmera.payment.jupack.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.AppManager;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;
import com.elmera.payment.jupack.widget.ClearEditText;
import com.elmera.payment.jupack.widget.ResultDialogFragment;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_find_pay_pswd)
public class PayPswdFindActivity extends BaseActivity {

    @ViewById
    ImageView ivBack;
    @ViewById
    TextView tvTitle;
    @ViewById
    ClearEditText pay_pswd, re_pay_pswd;
    @ViewById
    Button btNext;
    @ViewById
    TextView tvRight;

    @ViewById
    View top_view;

    /**
     * These are filled from the starting Intent: comeFrom selects the flow, while smsCode and
     * processCode are passed unchanged into the reset request.
     */
    @Extra
    String loginPwd, smsCode, processCode, comeFrom, mobileNo;

    @AfterViews
    void iniView() {
        ivBack.setVisibility(View.VISIBLE);
        // Any other comeFrom value leaves the title as the layout set it.
        if ("mobileModify".equals(comeFrom)) {
            tvTitle.setText("验证手机支付密码");
        } else if ("findpaypwd".equals(comeFrom)) {
            tvTitle.setText("找回支付密码2/2");
        }

        // Show the soft keyboard shortly after the views are ready
        final Timer timer = new Timer();
        // The 800 ms delay gives the layout time to attach before the keyboard is toggled. The
        // Timer runs on its own thread, which it ends once the toggle has run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) pay_pswd.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's current state rather than forcing it open,
                // so a keyboard already showing would be hidden.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 800);
    }

    @Click
    void ivBack() {
        // The negative click passes AppManager a count that is one larger when the member has
        // passed name authentication, for example 4 instead of 3 here. The positive click only
        // dismisses the dialog. When comeFrom matches neither value, this method does nothing.
        if ("mobileModify".equals(comeFrom)) {
            showChoosetDialog("", "取消手机账号的修改", "确定", "按错了", new ChooseDialogFragment.DialogClickListener() {
                @Override
                public void doNegativeClick(ChooseDialogFragment dialog) {
                    if (appContext.getPersonMember().nameAuthentication) {
                        AppManager.removeActivity(4, LoginActivity_.class);
                    } else {
                        AppManager.removeActivity(3, LoginActivity_.class);
                    }
                    dialog.dismiss();
                }

                @Override
                public void doPositiveClick(ChooseDialogFragment dialog) {
                    dialog.dismiss();
                }
            });
        } else if ("findpaypwd".equals(comeFrom)) {
            showChoosetDialog("", "放弃找回手机支付密码？", "确定", "按错了", new ChooseDialogFragment.DialogClickListener() {
                @Override
                public void doNegativeClick(ChooseDialogFragment dialog) {
                    if (appContext.getPersonMember().nameAuthentication) {
                        // The find flow passes null instead of LoginActivity_ and counts 3 or 2,
                        // one fewer than the modify flow.
                        AppManager.removeActivity(3, null);
                    }else {
                        AppManager.removeActivity(2, null);
                    }
                    dialog.dismiss();
                }

                @Override
                public void doPositiveClick(ChooseDialogFragment dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    @TextChange
    void pay_pswd() {
        // Only a length of exactly six advances focus, so a shorter or longer value leaves focus
        // where it is.
        if (pay_pswd.getValue().length() == 6) {
            re_pay_pswd.requestFocus();
        }
    }

    @TextChange
    void re_pay_pswd() {
        if (re_pay_pswd.getValue().length() == 6) {
            // Next is re-evaluated only when the confirmation reaches six characters. Deleting
            // characters later does not call this again.
            isCanNext();
        }
    }

    /**
     * The decision rests on the first field alone. For example, a six-character first field
     * enables Next even when the confirmation differs, because btNext does the comparison.
     */
    void isCanNext() {
        if (pay_pswd.getText().toString().length() != 6) {
            btNext.setEnabled(false);
        } else {
            btNext.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key goes to the same confirmation and super is never called, so back
        // never closes this activity directly.
        ivBack();
    }

    @Click
    void btNext() {
        // On a mismatch both fields are cleared and Next is disabled. Retyping six characters in
        // both enables it again.
        if (!pay_pswd.getText().toString().equals(re_pay_pswd.getText().toString())) {
            btNext.setEnabled(false);
            showResultDialog("", "温馨提示", "两次输入的密码不一致，请重新输入", "", null);
            pay_pswd.setText("");
            re_pay_pswd.setText("");
        } else if ("findpaypwd".equals(comeFrom)) {
            // Only the find flow sends a request here, so only it shows progress and blocks double
            // taps while the request is in flight; the callback makes the button clickable again.
            showProgress();
            btNext.setClickable(false);
            resetPayPwd(pay_pswd.getText().toString());
        }
    }

    void resetPayPwd(String payPwd) {
        // The mobile number comes from the logged-in member, not from the mobileNo extra.
        JSONObject initObject = service.resetPayPwd(appContext.getPersonMember().mobile,
                smsCode, processCode, payPwd);
        String toDo = "/member/resetPayPassword.do";
        MutiTask task = new MutiTask(this, new MyResultCallback());
        // Task id 0 is the value resultOperate checks before it shows the success dialog.
        task.execute(Integer.valueOf(0), toDo, initObject, null, null);
    }


    class MyResultCallback implements AsyncTaskCallback {

        @Override
        public void resultOperate(int taskId, String result, Object extValue) {
            ACLogOut.LogV(result);
            // These two steps run before any parsing, so progress ends and the button is restored
            // on every outcome, including a null result or bad JSON.
            stopProgress();
            btNext.setClickable(true);
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if (bresult) {
                        if (taskId == 0) {
                            // The success message repeats the new password from the first field.
                            // Dismissing it passes a count of 2 to AppManager.removeActivity.
                            showResultDialog("", "重置支付密码完成，请牢记您的新密码！",
                                    "新的支付密码："+pay_pswd.getText(), "", new ResultDialogFragment.DialogClickListener() {
                                @Override
                                public void doClick(ResultDialogFragment dialog) {
                                    AppManager.removeActivity(2, null);
                                }
                            });
                        }
                    } else {
                        // A failure body must carry both errorMessage and errorCode. If either is
                        // missing, getString throws and the catch shows the JSON error toast
                        // instead.
                        String errorInfo = obj.getString("errorMessage");
                        String errorCode = obj.getString("errorCode");
                        showResultDialog(errorCode, "", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(PayPswdFindActivity.this, getString(R.string.json_exception));
                }
            } else {
                // A null result is treated as a network failure.
                ViewUtil.showShortToast(PayPswdFindActivity.this, getString(R.string.http_exception));
            }
        }
    }

}
