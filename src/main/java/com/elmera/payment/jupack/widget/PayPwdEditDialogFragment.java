/*
 * Shows a password-entry dialog. newInstance puts its title, message, button labels and listener
 * into static fields, and onCreateDialog reads them when the dialog is built. The listener
 * receives the fragment from each button and reads the typed password back through getText;
 * without a listener, both buttons just dismiss. Because the fields are static, the dialog created
 * next uses the values from the latest newInstance call.
 */
package com.elmera.payment.jupack.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elmera.payment.jupack.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 支付密码输入Fragment
 * <p></p>
 * <p>使用方法：1.创建窗口时：
 * PayPwdEditDialogFragment
 * .newInstance(title, message, negativeButton, positiveButton, listener)
 * .show(getSupportFragmentManager(), "paypwdedit");
 * 2.获取密码：payPwdEditDialogFragment.getText()</p>
 *
 */
public class PayPwdEditDialogFragment extends DialogFragment {

    // 设置对话框
    static PayPwdEditDialogFragment mFragment;
    /**
     * All four strings must be non-null, since onCreateDialog calls isEmpty on each; an empty
     * string keeps the layout's default text.
     */
    static String mTitle, mMessage, mNegativeButton, mPositiveButton;
    static DialogClickListener mListener;

    // EditText
    CellEditView etPayPwd;
    EditText editText;

    //dialog监听
    public interface DialogClickListener {

        /**
         * 取消
         *
         * @param fragment
         */
        void doNegativeClick(PayPwdEditDialogFragment fragment);

        /**
         * 确定
         *
         * @param fragment
         */
        void doPositiveClick(PayPwdEditDialogFragment fragment);
    }

    /**
     * Also records the new fragment in mFragment, which is what the button handlers pass to the
     * listener.
     */
    public static PayPwdEditDialogFragment newInstance(String title,
                                                       String message, String negativeButton, String positiveButton, DialogClickListener listener) {
        PayPwdEditDialogFragment frag = new PayPwdEditDialogFragment();
        frag.setCancelable(false);
        mFragment = frag;
        mTitle = title;
        mMessage = message;
        mNegativeButton = negativeButton;
        mPositiveButton = positiveButton;
        mListener = listener;
        return frag;
    }

    /**
     * 获取密码框内容
     *
     * @return EditText文本内容
     */
    public String getText() {
        // Valid only after onCreateDialog has assigned etPayPwd; before that there is no view to
        // read.
        return etPayPwd.getText();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);

        //从xml获取View
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_paypwdedit, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        View splitLine = (View) view.findViewById(R.id.splitLine);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        etPayPwd = (CellEditView) view.findViewById(R.id.etPayPwd);
        editText = (EditText) view.findViewById(R.id.editText);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
        etPayPwd.bindEditText(editText, tvConfirm);

        // Title and message are parsed as HTML, so markup such as <b> is rendered; the title and
        // its divider become visible only when a title is given.
        if (!mTitle.isEmpty()) {
            tvTitle.setText(Html.fromHtml(mTitle));
            splitLine.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
        }

        if (!mMessage.isEmpty()) {
            tvMessage.setText(Html.fromHtml(mMessage));
        }

        // Button labels are set as plain text.
        if (!mNegativeButton.isEmpty()) {
            tvCancel.setText(mNegativeButton);
        }

        if (!mPositiveButton.isEmpty()) {
            tvConfirm.setText(mPositiveButton);
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With a listener set, closing is left to the listener, which must dismiss the
                // fragment itself.
                if (mListener != null) {
                    mListener.doNegativeClick(mFragment);
                } else {
                    dismiss();
                }

            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mListener != null) {
                    mListener.doPositiveClick(mFragment);
                } else {
                    dismiss();
                }

            }
        });
        // 弹出软键盘
        final Timer timer = new Timer();
        // Opens the soft keyboard 500 ms later so the dialog is on screen first; the task cancels
        // its Timer after its single run.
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
        dialog.setContentView(view);

        return dialog;
    }
}
