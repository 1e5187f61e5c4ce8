/*
 * Builds a confirm dialog on the platform android.app.DialogFragment from the dialog_choose
 * layout, and it cannot be cancelled. It has an optional HTML title, an HTML message, two text
 * buttons and, in edit mode, an input field that can mask its text. newInstance fills the shared
 * texts and listener, setEditDialog records edit mode in the arguments, and onCreateDialog
 * combines both when it builds the view. Clicks are passed to the listener, or close the dialog
 * when there is none.
 */
package com.elmera.payment.jupack.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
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
public class ChooseDialogFragmentZC extends DialogFragment {

    EditText etContent;

    /**
     * Shared static state: a later newInstance overwrites the title, texts and listener seen by
     * every instance. Callbacks receive the instance whose dialog was clicked.
     */
    static ChooseDialogFragmentZC mFragment;
    static String mTitle, mMessage, mNegativeButton, mPositiveButton;
    static DialogClickListener mListener;

    /**
     * flag shows the input field; isPwdType masks what is typed in it.
     */
    boolean flag = false;
    boolean isPwdType = false;

    public static ChooseDialogFragmentZC newInstance(String title, String message, String negativeButton, String positiveButton, DialogClickListener listener) {
        ChooseDialogFragmentZC frag = new ChooseDialogFragmentZC();
        // Back presses and outside touches are ignored, leaving only the buttons to close it.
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
        // Call this before the dialog is built, since onCreateDialog reads these values just once,
        // when it creates the view.
        this.flag = true;
        this.isPwdType = isPwdType;
        // Kept in the arguments as well, so the dialog rebuilt after its activity is recreated is
        // still an edit dialog.
        Bundle args = new Bundle();
        args.putBoolean("isPwdType", isPwdType);
        setArguments(args);
    }

    public Editable getText() {
        // Valid only after onCreateDialog, which is where etContent is found in the inflated
        // layout.
        return this.etContent.getText();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A present arguments bundle switches on edit mode; an absent isPwdType key gives false.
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

        // Each string must be non-null because isEmpty is called on it; an empty one leaves the
        // layout's default in place.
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
                // A listener takes over closing the dialog, which lets it read the typed text
                // before it dismisses.
                if (mListener != null)
                    mListener.doNegativeClick(ChooseDialogFragmentZC.this);
                else
                    dismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.doPositiveClick(ChooseDialogFragmentZC.this);
                else
                    dismiss();
            }
        });

        dialog.setContentView(view);
        return dialog;
    }

    public interface DialogClickListener {
        void doPositiveClick(ChooseDialogFragmentZC fragment);

        void doNegativeClick(ChooseDialogFragmentZC fragment);
    }
}
