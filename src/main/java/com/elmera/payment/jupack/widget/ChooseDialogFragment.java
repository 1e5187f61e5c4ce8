/*
 * Builds a confirm dialog that cannot be cancelled, from the dialog_choose layout. It has an
 * optional HTML title, an HTML message and two text buttons, plus an input field that can mask its
 * text when setEditDialog was called. newInstance stores the texts and the listener, setEditDialog
 * marks edit mode in the arguments, and onCreateDialog reads both when it builds the dialog.
 * getText then reads the input field. A button click goes to the listener, or closes the dialog
 * when there is none.
 */
package com.elmera.payment.jupack.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmera.payment.jupack.R;

/**
 * 自定义dialog
 */
public class ChooseDialogFragment extends DialogFragment {

    EditText etContent;

    /**
     * The arguments live in static fields shared by every instance. Each newInstance call replaces
     * them for any dialog already created. The buttons report the instance whose dialog they are on.
     */
    static ChooseDialogFragment mFragment;
    static String mTitle, mMessage, mNegativeButton, mPositiveButton;
    static DialogClickListener mListener;

    /**
     * Set when the input field should be shown; isPwdType adds password masking to it.
     */
    boolean flag = false;
    boolean isPwdType = false;

    public static ChooseDialogFragment newInstance(String title, String message, String negativeButton, String positiveButton, DialogClickListener listener) {
        ChooseDialogFragment frag = new ChooseDialogFragment();
        // The back key and outside touches do not close it, so the two buttons are the way out.
        frag.setCancelable(false);
        mFragment = frag;
        mTitle = title;
        mMessage = message;
        mNegativeButton = negativeButton;
        mPositiveButton = positiveButton;
        mListener = listener;
        return frag;
    }

    public void setEditDialog(boolean isPwdType) {
        // Must run before onCreateDialog, because the layout is decided only from the values
        // present at build time.
        this.flag = true;
        this.isPwdType = isPwdType;
        // Kept in the arguments as well, so the dialog rebuilt after its activity is recreated is
        // still an edit dialog.
        Bundle args = new Bundle();
        args.putBoolean("isPwdType", isPwdType);
        setArguments(args);
    }

    public Editable getText() {
        // etContent is assigned only in onCreateDialog, so this must not be called before the
        // dialog is built.
        return this.etContent.getText();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Any arguments bundle means edit mode, since setEditDialog is what stores one; a missing
        // key reads as false.
        if (getArguments() != null) {
            this.flag = true;
            this.isPwdType = getArguments().getBoolean("isPwdType");
        }
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_choose, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        View splitLine = (View) view.findViewById(R.id.splitLine);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        etContent = (EditText) view.findViewById(R.id.etContent);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);

        // These strings must not be null, because isEmpty is called on them. An empty string keeps
        // the layout's default text and visibility.
        if (!mTitle.isEmpty()) {
            tvTitle.setText(Html.fromHtml(mTitle));
            splitLine.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
        }

        if (!mMessage.isEmpty()) {
            tvMessage.setText(Html.fromHtml(mMessage));
        }

        if (flag) {
            etContent.setVisibility(View.VISIBLE);
            if (this.isPwdType) {
                etContent.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

        }

        if (!mNegativeButton.isEmpty()) {
            tvCancel.setText(mNegativeButton);
        }

        if (!mPositiveButton.isEmpty()) {
            tvConfirm.setText(mPositiveButton);
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, the dialog stays open until the listener dismisses it,
                // so the listener can read getText first.
                if (mListener != null)
                    mListener.doNegativeClick(ChooseDialogFragment.this);
                else
                    dismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.doPositiveClick(ChooseDialogFragment.this);
                else
                    dismiss();
            }
        });

        dialog.setContentView(view);
        return dialog;
    }

    public interface DialogClickListener {
        void doPositiveClick(ChooseDialogFragment fragment);

        void doNegativeClick(ChooseDialogFragment fragment);
    }
}
