/*
 * Builds a dialog that cannot be cancelled, with a title, a text field and a confirm button.
 * Clicks on the close icon and the confirm button go to a DialogClickListener, or dismiss the
 * dialog when there is none. newInstance stores its arguments in static fields that onCreateDialog
 * reads, so each call overwrites what any earlier instance will show and report.
 */
package com.elmera.payment.jupack.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;

/**
 *  带输入框的自订义Dialog
 */
public class EditDialogFragment extends DialogFragment {

	/**
	 * The most recent instance from newInstance; the listener gets this one, not necessarily the
	 * dialog that was clicked.
	 */
	static EditDialogFragment mFragment;
	static String mTitle, mResultButton;
	static DialogClickListener mListener;
	EditText etContent;


    public interface DialogClickListener {
    	public void doPositiveClick(EditDialogFragment fragment);
        public void doNegativeClick(EditDialogFragment fragment);
    }

    /**
     * etContent is set in onCreateDialog, so this can be called only once the dialog has been
     * created.
     */
    public Editable getText() {
    	return etContent.getText();
    }

	public static EditDialogFragment newInstance(String title,String resultButton, DialogClickListener listener) {
		EditDialogFragment frag = new EditDialogFragment();
		frag.setCancelable(false);
		mFragment = frag;
		mTitle = title;
		mResultButton = resultButton;
		mListener = listener;
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		// 引用 dialog_edit.xml
		View view = inflater.inflate(R.layout.dialog_edit, null);
		ImageView ivClose = (ImageView) view.findViewById(R.id.ivClose);
		ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		etContent = (EditText) view.findViewById(R.id.etContent);
		TextView tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);

		// Title and button text must be non-null; an empty string keeps the layout's own title
		// visibility and button text.
		if(!mTitle.isEmpty()) {
			tvTitle.setText(mTitle);
			tvTitle.setVisibility(View.VISIBLE);
		}

		if(!mResultButton.isEmpty()) {
			tvConfirm.setText(mResultButton);
		}

		ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(mListener != null) {
            		mListener.doNegativeClick(mFragment);
            	} else {
            		dismiss();
            	}
            }
        });
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a listener set, the dialog is not dismissed here; the listener has to do
				// it.
				if (mListener != null) {
					mListener.doPositiveClick(mFragment);
				} else {
					dismiss();
				}
			}
		});
		
		dialog.setContentView(view);
		return dialog;
	}

}
