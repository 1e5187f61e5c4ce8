/*
 * Shows a one-button result dialog: a success icon when the error code is null or empty, a failure
 * icon otherwise, with an optional title, message and button label. newInstance stores everything
 * in static fields that onCreateDialog reads, so the latest call wins. A listener, when given,
 * takes over the button. Otherwise the button dismisses the dialog, and for error codes 100011 or
 * 100010 with a logged-in member it first opens the login screen.
 */
package com.elmera.payment.jupack.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.AppContext;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.activity.LoginActivity_;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.util.ActivityLaunch;

/**
 * 结果显示Fragment
 * <p></p>
 * <p>使用方法：1.创建窗口时：
 * ResultDialogFragment.newInstance(errorCode, title, message, resultButton, listener).show(getSupportFragmentManager(), "dialog");
 * 2.关闭窗口：dismiss();</p>
 *
 */
public class ResultDialogFragment extends DialogFragment {

    // 设置对话框
    static ResultDialogFragment mFragment;
    /**
     * Title, message and button label must be non-null because isEmpty is called on them;
     * mErrorCode may be null.
     */
    static String mTitle, mMessage, mResultButton, mErrorCode;
    static DialogClickListener mListener;

    // dialog监听
    public interface DialogClickListener {

        /**
         * 确定
         *
         * @param fragment
         */
        void doClick(ResultDialogFragment fragment);
    }

    public static ResultDialogFragment newInstance(String errorCode, String title, String message,
                                                   String resultButton, DialogClickListener listener) {
        ResultDialogFragment frag = new ResultDialogFragment();
        frag.setCancelable(false);
        mErrorCode = errorCode;
        mFragment = frag;
        mTitle = title;
        mMessage = message;
        mResultButton = resultButton;
        mListener = listener;
        return frag;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);

        // 从xml获取View
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_result, null);
        ImageView im_message = (ImageView) view.findViewById(R.id.im_message);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);


        // TextUtils.isEmpty treats null and "" alike, so both select the success image.
        if (TextUtils.isEmpty(mErrorCode)){
            im_message.setImageResource(R.drawable.dialog_show_success);
        } else {
            im_message.setImageResource(R.drawable.dialog_show_faile);
        }

        // The title stays hidden unless a non-empty one is given.
        if (!mTitle.isEmpty()) {
            tvTitle.setText(mTitle);
            tvTitle.setVisibility(View.VISIBLE);
        }

        if (!mMessage.isEmpty()) {
            tvMessage.setText(mMessage);
        }

        if (!mResultButton.isEmpty()) {
            tvConfirm.setText(mResultButton);
        }

        tvConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The listener is responsible for dismissing; this branch does not call dismiss.
                if (mListener != null) {
                    mListener.doClick(mFragment);
                } else {

                    //获取Activity
                    Activity aty = mFragment.getActivity();

                    // 交易传递的错误代码
                    ACLogOut.LogV(ACLogOut.TAG, mErrorCode);

                    // These two codes send the user to the login screen, but only while
                    // getPersonMember returns a member; the extra fromLoading is passed along and
                    // the host activity is finished with an animation.
                    if (("100011".equals(mErrorCode) || "100010"
                            .equals(mErrorCode))) {

                        AppContext context = (AppContext) aty
                                .getApplication();
                        if (context.getPersonMember() != null) {
                            // 跳转登录页
                            startActivity(new Intent(aty, LoginActivity_.class).putExtra("fromLoading", "fromLoading"));
                            ActivityLaunch.finishActivityAnimation(aty);
                        }
                    }

                    // Reached for every error code whenever no listener is set.
                    dismiss();

                }

            }
        });

        dialog.setContentView(view);
        return dialog;
    }
}
