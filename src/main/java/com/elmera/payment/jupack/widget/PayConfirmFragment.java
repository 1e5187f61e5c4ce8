/*
 * Shows the payment confirmation dialog, collects an optional six-digit pay password and submits
 * one of four server requests, chosen by the "comeFrom" argument. onCreateDialog reads a PayInfo
 * from the arguments and uses the member's no-password limit to choose between a password box and
 * a plain next button. It wires both the text watcher and onClick into the same routing by
 * comeFrom. Each request method builds JSON through MobileService, starts a MutiTask with a
 * numeric id and shows the loading dialog; MyResultCallback hides it, re-enables the next button
 * and branches on that id to open a result screen or result dialog.
 */
package com.elmera.payment.jupack.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.AppContext;
import com.elmera.payment.jupack.AppManager;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.activity.MobileVerifyActivity_;
import com.elmera.payment.jupack.activity.TransferResultActivity_;
import com.elmera.payment.jupack.common.db.DBProvider;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.MobileService;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.MD5;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.CurrentPayReceiverInfo;
import com.elmera.payment.jupack.entity.PayInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 支付二级密码确认Fragment
 * <p>
 * </p>
 * <p>
 * 使用方法：创建窗口时： PayConfirmFragment.newInstance(receiveName, listener)
 * </p>
 *
 */
public class PayConfirmFragment extends DialogFragment implements
        View.OnClickListener {

    /**
     * Loading dialog created in onCreateDialog; showProgress and dissProgress use it directly, so
     * neither may run before the dialog is built.
     */
    Dialog mProgress;

    // MobileService
    MobileService service;

    // EditText
    CellEditView etPayPwd;

    // TextView
    TextView findPasswd;
    /**
     * Flow selector read from the "comeFrom" argument; the routing recognises "internaltransfer",
     * "mobileRecharge", "withdraw", "redpacketrecharge" and "businesspay", and any other value
     * sends no request.
     */
    String comeFrom;

    /**
     * Static, so it is shared by every instance: the most recent newInstance call decides the name
     * shown by whichever dialog is built next.
     */
    static String mReceiveName;
    static DialogClickListener mListener;
    private String leaveMsg;

    /**
     * Application object cast to AppContext in onCreateDialog; it supplies the member's
     * no-password limit and, after a successful transfer, the member number used when saving the
     * recent receiver.
     */
    AppContext context;

    // dialog监听
    public interface DialogClickListener {
        /**
         * 取消
         */
        void doNegativeClick();

        /**
         * 确定
         */
        void doPositiveClick();
    }

    /**
     * Sets only the static name and listener and makes the dialog non-cancelable; it sets no
     * arguments, so the caller must still supply a Bundle with a "payinfo" PayInfo (and optionally
     * "comeFrom") before the dialog is created.
     */
    public static PayConfirmFragment newInstance(String receiveName,
                                                 DialogClickListener listener) {
        PayConfirmFragment frag = new PayConfirmFragment();
        frag.setCancelable(false);
        mReceiveName = receiveName;
        mListener = listener;
        return frag;
    }

    /**
     * 显示加载框
     */
    private void showProgress() {
        mProgress.show();
    }

    /**
     * 隐藏加载框
     */
    private void dissProgress() {
        // The isShowing check lets the callback call this even when the loading dialog is already
        // closed.
        if (mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    private String receiverName;
    private String receiverMobile;
    private String receiverNo;
    /**
     * Amount in currency units as a float; it is sent to the server in its string form, e.g. 12.5
     * becomes "12.5".
     */
    float payAmt;
    private String other;

    /**
     * noPswLimitOn is true when the member's limit is positive, and isValidNoPswLimit is true when
     * the scaled amount is not reported greater than that limit; both start false and are set in
     * onCreateDialog after the text watcher is attached.
     */
    boolean noPswLimitOn = false;
    boolean isValidNoPswLimit = false;
    long payLimit = 0L;

    private String orderNo;
    ImageView imgdismiss;

    TextView btNext, txNoPwdNote;

    /**
     * Builds the view, loads the payment data and picks between no-password mode and
     * password-entry mode; the mode decides whether requests carry a hashed password.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity(), R.style.DialogPayStyle);

        // 加载对话框
        mProgress = LoadingProgressDialog.createLoadingDialog(getActivity(), "");

        // 从xml获取View
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the view is handed to Dialog.setContentView at the
        // end.
        View view = inflater.inflate(R.layout.dialog_payconfirm, null);

        // 获取MobileService
        service = MobileService.getInstance(getActivity());

        TextView ivCancel = (TextView) view.findViewById(R.id.ivCancel);
        ivCancel.setOnClickListener(this);

        TextView tvReceiveName = (TextView) view.findViewById(R.id.tvReceiveName);
        tvReceiveName.setText(mReceiveName);

        // 免支付密码提示
        TextView txNoPwdNote = (TextView) view.findViewById(R.id.txNoPwdNote);

        btNext = (TextView) view.findViewById(R.id.btNext);
        btNext.setOnClickListener(this);

        findPasswd = (TextView) view.findViewById(R.id.findPasswd);
        findPasswd.setOnClickListener(this);

        imgdismiss = (ImageView) view.findViewById(R.id.imgdismiss);
        imgdismiss.setOnClickListener(this);

        // 获取来访标识
        Bundle bundle = getArguments();
        // getArguments must return a Bundle here; "comeFrom" is optional and leaves comeFrom null
        // when absent.
        if (bundle.containsKey("comeFrom")) {
            comeFrom = bundle.getString("comeFrom");
        }

        // The "payinfo" entry is required, because each field below is read from it directly.
        PayInfo info = (PayInfo) getArguments().getSerializable("payinfo");
        // 转入人姓名
        receiverName = info.receiverName;
        // 转入人电话
        receiverMobile = info.receiverMobile;
        // 转入人编号
        receiverNo = info.receiverNo;
        payAmt = info.payAmt;
        // 描述
        other = info.other;
        // 订单号
        orderNo = info.orderNo;

        etPayPwd = (CellEditView) view.findViewById(R.id.etPayPwd);
        final EditText editText = (EditText) view
                .findViewById(R.id.editText);
        // The cell view's getText is what gets hashed as the password below.
        etPayPwd.bindEditText(editText, btNext);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Submits automatically once the field holds six characters; because this runs on
                // every change, deleting a character and typing it again submits again.
                if (editText.getText().toString().length() == 6) {

                    String password = null;

                    // A hash is sent unless no-password mode applies: when the limit is on and the
                    // amount fits under it, password stays null, except for withdraw, which always
                    // hashes the entry.
                    if ((!noPswLimitOn) || (!isValidNoPswLimit) || "withdraw".equals(comeFrom)) {
                        password = MD5.get32MD5(etPayPwd.getText());
                    }

                    // Same routing as the btNext branch in onClick, but here every flow may
                    // receive a non-null password.
                    if ("internaltransfer".equals(comeFrom)) {
                        confirmByAccount(orderNo, password);

                    } else if ("withdraw".equals(comeFrom)) {
                        // other from PayInfo is passed as the bank card id.
                        withdraw(payAmt + "", other, password);
                    } else if ("mobileRecharge".equals(comeFrom)) {

                        confirmByAccount(orderNo, password);

                    } else if ("redpacketrecharge".equals(comeFrom)) {
                        // other is passed as the red packet distribution id.
                        distributePay(other, password);

                    } else if ("businesspay".equals(comeFrom)) {

                        // businesspay always hashes the entry, whatever the no-password flags say.
                        password = MD5.get32MD5(etPayPwd.getText());
                        accountPay(receiverNo, payAmt + "", other, password);

                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        TextView comment = (TextView) view.findViewById(R.id.comment);
        leaveMsg = info.leaveMsg;
        // Leaves the layout's default text when PayInfo carries no message.
        if (leaveMsg != null)
            comment.setText(leaveMsg);
        TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
        // Always two decimals: 12.5 shows as ￥12.50 and 0 as ￥0.00.
        tvAmount.setText("￥" + new DecimalFormat("0.00").format(payAmt));
        context = (AppContext) getActivity().getApplication();

        // A limit of 0 or less turns no-password mode off entirely.
        noPswLimitOn = context.getPersonMember().noPswLimit > 0;
        payLimit = context.getPersonMember().noPswLimit;

        // The amount is scaled by 100 and both sides are passed as strings, e.g. 12.5 becomes
        // "1250.0" checked against a limit of "2000"; the result is negated, so true means the
        // amount is not over the limit.
        isValidNoPswLimit = !StringUtil.isGreatThan((payAmt * 100) + "", payLimit + "");

        payLimit = context.personMember.noPswLimit;

        // No-password mode: the note is shown, the password box is hidden and btNext is enabled,
        // so the user submits through onClick with a null password. Withdraw never takes this
        // path.
        if (noPswLimitOn && isValidNoPswLimit && !comeFrom.equals("withdraw")) {
            txNoPwdNote.setVisibility(View.VISIBLE);
            etPayPwd.setVisibility(View.GONE);
            findPasswd.setVisibility(View.GONE);
            imgdismiss.setVisibility(View.GONE);
            btNext.setEnabled(true);
        } else {

            // Password mode: btNext, the receiver name, the amount and the cancel text are hidden,
            // leaving the password box, the forgot-password link and the close icon, so submission
            // happens through the text watcher.
            txNoPwdNote.setVisibility(View.GONE);
            etPayPwd.setVisibility(View.VISIBLE);
            findPasswd.setVisibility(View.VISIBLE);
            btNext.setVisibility(View.GONE);

            tvReceiveName.setVisibility(View.GONE);
            tvAmount.setVisibility(View.GONE);
            ivCancel.setVisibility(View.GONE);
            imgdismiss.setVisibility(View.VISIBLE);

            // 弹出软键盘
            final Timer timer = new Timer();
            // Toggles the soft keyboard after 500 ms so the dialog is on screen first; the task
            // cancels its own Timer, so the timer's thread ends after one run.
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) etPayPwd
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    timer.cancel();
                }
            }, 500);
        }

        dialog.setContentView(view);

        return dialog;
    }

    public void onClick(View v) {
        // Two dispatch stages run in turn: the switch handles close and forgot-password, then the
        // if chain handles cancel and next; each id matches only one of them.
        int rid = v.getId();
        switch (rid) {
            case R.id.imgdismiss:
                dismiss();
                break;

            case R.id.findPasswd:
                Intent intent = new Intent();
                // Opens mobile verification with comeFrom "findpaypwd" to reset the pay password;
                // the dialog stays open.
                intent.setClass(getActivity(), MobileVerifyActivity_.class);
                intent.putExtra("comeFrom", "findpaypwd");
                startActivity(intent);
                break;
        }

        if (R.id.ivCancel == rid) {
            dismiss();
        } else if (R.id.btNext == rid) {

            // Blocks repeated taps while a request is pending; MyResultCallback makes the button
            // clickable again on every result, including failures.
            btNext.setClickable(false);

            // Reached in no-password mode, so every flow except businesspay is sent with a null
            // password.
            String password = null;

            if ("internaltransfer".equals(comeFrom)) {
                confirmByAccount(orderNo, password);

            } else if ("withdraw".equals(comeFrom)) {
                withdraw(payAmt + "", other, password);
            } else if ("mobileRecharge".equals(comeFrom)) {

                confirmByAccount(orderNo, password);

            } else if ("redpacketrecharge".equals(comeFrom)) {
                distributePay(other, password);

            } else if ("businesspay".equals(comeFrom)) {

                password = MD5.get32MD5(etPayPwd.getText());

                accountPay(receiverNo, payAmt + "", other, password);

            }

        }
    }

    /**
     * Used by both internaltransfer and mobileRecharge with task id 0; the callback later tells
     * them apart by comeFrom, not by the id.
     */
    void confirmByAccount(String orderNo, String password) {

        JSONObject json = service.confirmByAccount(orderNo, password);
        String toDo = "/cashier/payment/confirmByAccount.do";
        MutiTask task = new MutiTask(getActivity(), new MyResultCallback());
        task.execute(0, toDo, json, null, null);
        showProgress();
    }

    /**
     * Task id 2; on success or on an unlisted error code the callback opens the transfer result
     * screen marked accountWithdraw.
     */
    void withdraw(String amt, String bankCardId, String password) {

        JSONObject json = service.withdraw(amt, bankCardId, password);
        String toDo = "/trade/withdraw.do";
        MutiTask task = new MutiTask(getActivity(), new MyResultCallback());
        task.execute(2, toDo, json, null, null);
        showProgress();
    }

    //红包充值
    void distributePay(String distributeId, String passwd) {

        // Unlike the first two requests, this passes a service name rather than a .do path as the
        // second argument; task id 3.
        String serviceName = "redPacketService";

        JSONObject json = service.distributePay(distributeId, passwd);

        MutiTask task = new MutiTask(getActivity(), new MyResultCallback());
        task.execute(3, serviceName, json, null, null);
        showProgress();

    }

    //商户支付
    void accountPay(String receiverNo, String payAmt, String memberNo, String password) {

        // Builds a fresh 14-digit order number from the current time down to the second; the
        // orderNo field from PayInfo is not used here. Task id 5.
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
        String orderNo = s.format(new Date());

        String serviceName = "merchantCollectService";

        JSONObject json = service.accountPay(receiverNo, payAmt, orderNo, memberNo, password);

        MutiTask task = new MutiTask(getActivity(), new MyResultCallback());
        task.execute(5, serviceName, json, null, null);
        showProgress();
    }


    /**
     * Receives each request's result on completion; taskId is compared with 0, 2, 3 and 5, the
     * same numbers the request methods pass to execute.
     */
    private class MyResultCallback implements AsyncTaskCallback {
        public void resultOperate(int taskId, String result, Object extras) {
            // Cleanup runs first, so the loading dialog closes and btNext works again on every
            // outcome, including null results and JSON errors.
            dissProgress();

            btNext.setClickable(true);

            if (result != null) {
                ACLogOut.LogV(result);

                try {
                    JSONObject obj = new JSONObject(result);

                    // getBoolean throws when "result" is missing, which lands in the catch below
                    // and shows the JSON error toast.
                    boolean bresult = obj.getBoolean("result");

                    if (bresult) {
                        // On success the confirm dialog closes before any result screen or dialog
                        // is opened.
                        dismiss();

                        if (taskId == 0) {

                            if ("internaltransfer".equals(comeFrom)) {

                                // 后台线程写入最近收款人
                                new Thread() {
                                    @Override
                                    public void run() {
                                        // The recent receiver is saved off the main thread, using
                                        // the receiver fields loaded from PayInfo and the current
                                        // member number.
                                        CurrentPayReceiverInfo c = new CurrentPayReceiverInfo();
                                        c.mobile = receiverMobile;
                                        c.name = receiverName;
                                        c.otherMemberNo = receiverNo;
                                        ACLogOut.LogV("写入数据库："
                                                + context.getPersonMember().memberNo);
                                        insertCurrentPayReceiverToDB(context.getPersonMember().memberNo, c);
                                    }

                                }.start();

                            }

                            Intent intent = new Intent(getActivity(),
                                    TransferResultActivity_.class);

                            // Any task 0 that is not an internal transfer is reported as a mobile
                            // recharge.
                            if ("internaltransfer".equals(comeFrom)) {
                                intent.putExtra("comeFrom", "internaltransfer");
                                intent.putExtra("transferResult", "success");
                            } else {
                                intent.putExtra("comeFrom", "mobileRecharge");
                                intent.putExtra("mobileRechargeResult", "success");
                            }
                            startActivity(intent);

                        } else if (taskId == 2) {

                            Intent intent = new Intent(getActivity(),
                                    TransferResultActivity_.class);
                            intent.putExtra("comeFrom", "accountWithdraw");
                            intent.putExtra("transferResult", "success");
                            startActivity(intent);

                        } else if (taskId == 3) {

                            // Red packet and merchant payments show a success dialog instead of a
                            // new screen; its button calls AppManager.removeActivity(1, null).
                            ViewUtil.showResultDialog(getActivity(), "", "",
                                    "充值成功！", "", new ResultDialogFragment.DialogClickListener() {

                                        @Override
                                        public void doClick(
                                                ResultDialogFragment fragment) {
                                            AppManager.removeActivity(1, null);

                                        }
                                    });
                        } else if (taskId == 5) {

                            ViewUtil.showResultDialog(getActivity(), "", "",
                                    "支付成功！", "", new ResultDialogFragment.DialogClickListener() {

                                        @Override
                                        public void doClick(
                                                ResultDialogFragment fragment) {
                                            AppManager.removeActivity(1, null);
                                        }
                                    });
                        }

                    } else {
                        // Both keys must be present, otherwise getString throws into the catch
                        // below.
                        String errorInfo = obj.getString("errorMessage");
                        String errorCode = obj.getString("errorCode");

                        // These four codes show the server message in a result dialog, which shows
                        // its failure icon because the error code is non-empty. Other codes fall
                        // through to the per-task failure screens, which exist only for tasks 0
                        // and 2.
                        if (errorCode.equals("200045") ||
                                errorCode.equals("200046") ||
                                errorCode.equals("200047") ||
                                errorCode.equals("000000")) {

                            ViewUtil.showResultDialog(getActivity(), errorCode, "",
                                    errorInfo, "", null);

                        } else if (taskId == 0) {
                            // 跳转到交易失败页
                            Intent intent = new Intent(getActivity(),
                                    TransferResultActivity_.class);
                            // Mirrors the success branch, with the value "faile".
                            if ("internaltransfer".equals(comeFrom)) {
                                intent.putExtra("comeFrom", "internaltransfer");
                                intent.putExtra("transferResult", "faile");
                            } else {
                                intent.putExtra("comeFrom", "mobileRecharge");
                                intent.putExtra("mobileRechargeResult", "faile");
                            }
                            startActivity(intent);
                        } else if (taskId == 2) {

                            Intent intent = new Intent(getActivity(),
                                    TransferResultActivity_.class);
                            intent.putExtra("comeFrom", "accountWithdraw");
                            intent.putExtra("transferResult", "faile");
                            startActivity(intent);

                        }
                    }
                } catch (Exception e) {
                    // Any exception in parsing or dispatch ends as the JSON error toast.
                    e.printStackTrace();
                    ViewUtil.showShortToast(getActivity(),
                            getString(R.string.json_exception));
                }
            } else {
                // A null result is reported as a network error.
                ViewUtil.showShortToast(getActivity(),
                        getString(R.string.http_exception));
            }

        }
    }


    /**
     * Stores the receiver under the given member number through DBProvider; it is called from the
     * background thread started after a successful internal transfer, and the Message only holds
     * the insert's return value.
     */
    public void insertCurrentPayReceiverToDB(String memberNo,
                                             CurrentPayReceiverInfo c) {
        DBProvider dbProvider = DBProvider.getInstance();
        Message msg = new Message();
        msg.obj = dbProvider.insertCurrentPayReceiver(memberNo, c);
    }

}
