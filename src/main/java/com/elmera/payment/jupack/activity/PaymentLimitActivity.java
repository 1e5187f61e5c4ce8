/*
 * Lets a member turn paying without a password on or off and choose its limit. The limit can come
 * from a wheel (20, 50, 100 or 200) confirmed with select_OK, from a five-option popup, or from
 * the switch, which alternates between 0 and 20. Each path calls updateNoPwdLimit, which posts
 * through MutiTask. On acceptance, MyResultCallback writes the value into the member object held
 * by appContext and redraws the switch, choice row and label. onResume draws the same state from
 * that stored limit, so the screen follows the member object, not this class's fields.
 */
package com.elmera.payment.jupack.activity;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_payment_limit)
public class PaymentLimitActivity extends BaseActivity implements View.OnClickListener {

	@ViewById
	TextView tvTitle, limit_detail, pwd_limit, select_OK;
	@ViewById
	ImageView ivBack, ivNoPwdSwitch, textViewCustom;
	@ViewById
	WheelView wheelView;
	@ViewById
	RelativeLayout layout_wheelView,rl_small_amount_choice;
	@ViewById
	View top_view;
	/**
	 * Set by the switch just before sending; the request uses the argument passed, and no other
	 * code reads this field.
	 */
	boolean noPswLimitStatus;
	/**
	 * Last chosen limit as display text, starting at "20"; select_OK sends it as it stands.
	 */
	String noPwdLimit;
	/**
	 * Built only by openPwdLimit and set to null by its touch handler after dismissing; onClick
	 * dismisses it, so option clicks assume the popup was built first.
	 */
	PopupWindow popupWindow;

	@AfterViews
	void initView() {
		tvTitle.setText("小额免密设置");
		limit_detail.setText("请选择免密额度");
		ivBack.setVisibility(View.VISIBLE);

		// Keeps noPwdLimit in step with the wheel, so select_OK sends the item last reported.
		wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				noPwdLimit = item;
			}
		});
		// setItemsWheelView also sets noPwdLimit to the first item, so confirming before any
		// scroll sends 20.
		setItemsWheelView(wheelView);

		// The stored member limit is shown through divide100; MyResultCallback stores it through
		// multiply100.
		pwd_limit.setText(StringUtil.divide100(appContext.getPersonMember().noPswLimit));
	}

	public void setItemsWheelView(WheelView v) {
		List<String> arrList = new ArrayList<String>();
		arrList.add("20");
		arrList.add("50");
		arrList.add("100");
		arrList.add("200");
		v.setItems(arrList);
		noPwdLimit = "20";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen. A limit above zero draws the switch on, shows the
		// choice row and enables the label; zero or less draws it off and hides the row.
		if (appContext.getPersonMember().noPswLimit > 0) {
			ivNoPwdSwitch.setImageResource(R.drawable.switch_on);
			rl_small_amount_choice.setVisibility(View.VISIBLE);

			pwd_limit.setEnabled(true);
		} else {
			ivNoPwdSwitch.setImageResource(R.drawable.switch_off);
			rl_small_amount_choice.setVisibility(View.GONE);
			pwd_limit.setEnabled(false);
		}
	}

	@Click
	void pwd_limit() {
		// Toggles the wheel panel. Hiding it also sets the label's right-hand icon to the closed
		// one; setBounds is needed because setCompoundDrawables draws the drawable with the bounds
		// it already has.
		if (layout_wheelView.getVisibility() == View.VISIBLE) {
			layout_wheelView.setVisibility(View.GONE);
			Drawable drawable = getResources().getDrawable(R.drawable.iv_popwindow_close);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			pwd_limit.setCompoundDrawables(null, null, drawable, null);
		} else {
			layout_wheelView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the open icon, then shows a focusable popup (last constructor argument true) at the
	 * bottom centre of the window, with five options that report to onClick.
	 */
	void openPwdLimit() {
		Drawable drawable = getResources().getDrawable(R.drawable.iv_popwindow_open);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		pwd_limit.setCompoundDrawables(null, null, drawable, null);
		View popupWindowView = getLayoutInflater().inflate(R.layout.item_pwd_limit_popwindow, null, false);
		popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A touch reaching the popup's root dismisses it, drops the reference and restores the
		// closed icon; returning false leaves the event unconsumed.
		popupWindowView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
					Drawable drawable = getResources().getDrawable(R.drawable.iv_popwindow_close);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					pwd_limit.setCompoundDrawables(null, null, drawable, null);
				}
				return false;
			}
		});
		TextView pwd_limit1 = (TextView) popupWindowView.findViewById(R.id.pwd_limit1);
		pwd_limit1.setOnClickListener(this);
		TextView pwd_limit2 = (TextView) popupWindowView.findViewById(R.id.pwd_limit2);
		pwd_limit2.setOnClickListener(this);
		TextView pwd_limit3 = (TextView) popupWindowView.findViewById(R.id.pwd_limit3);
		pwd_limit3.setOnClickListener(this);
		TextView pwd_limit4 = (TextView) popupWindowView.findViewById(R.id.pwd_limit4);
		pwd_limit4.setOnClickListener(this);
		TextView pwd_limit5 = (TextView) popupWindowView.findViewById(R.id.pwd_limit5);
		pwd_limit5.setOnClickListener(this);
		popupWindow.showAtLocation(pwd_limit, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// The closed icon is prepared once, for whichever option was tapped.
		Drawable drawable = getResources().getDrawable(R.drawable.iv_popwindow_close);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// Each option sends its limit. MyResultCallback stores it in noPswLimit and sets the switch
		// and label once the server accepts it.
		switch (v.getId()) {
		case R.id.pwd_limit1:
			popupWindow.dismiss();
			noPwdLimit = "20";
			showProgress();
			updateNoPwdLimit(true, noPwdLimit);
			// Reads the stored limit as it stands when this line runs; MyResultCallback sets the
			// label again if the server accepts.
			pwd_limit.setText(StringUtil.divide100(appContext.getPersonMember().noPswLimit));
			pwd_limit.setCompoundDrawables(null, null, drawable, null);
			break;
		case R.id.pwd_limit2:
			popupWindow.dismiss();
			noPwdLimit = "50";
			showProgress();
			updateNoPwdLimit(true, noPwdLimit);
			pwd_limit.setText(StringUtil.divide100(appContext.getPersonMember().noPswLimit));
			pwd_limit.setCompoundDrawables(null, null, drawable, null);
			break;
		case R.id.pwd_limit3:
			popupWindow.dismiss();
			noPwdLimit = "100";
			showProgress();
			updateNoPwdLimit(true, noPwdLimit);
			pwd_limit.setText(StringUtil.divide100(appContext.getPersonMember().noPswLimit));
			pwd_limit.setCompoundDrawables(null, null, drawable, null);
			break;
		case R.id.pwd_limit4:
			popupWindow.dismiss();
			noPwdLimit = "200";
			showProgress();
			updateNoPwdLimit(true, noPwdLimit);
			pwd_limit.setText(StringUtil.divide100(appContext.getPersonMember().noPswLimit));
			pwd_limit.setCompoundDrawables(null, null, drawable, null);
			break;
		case R.id.pwd_limit5:
			popupWindow.dismiss();
			// 500 is offered here but is not among the wheel's items.
			noPwdLimit = "500";
			showProgress();
			updateNoPwdLimit(true, noPwdLimit);
			pwd_limit.setText(StringUtil.divide100(appContext.getPersonMember().noPswLimit));
			pwd_limit.setCompoundDrawables(null, null, drawable, null);
			break;
		}
	}

	/**
	 * Sends only when a member is present. The reply goes to MyResultCallback, under task id 0,
	 * with the limit sent ("0" when switching off) as its extras.
	 */
	void updateNoPwdLimit(boolean noPwdLimitStatus, String noPwdLimit) {
		if (appContext.getPersonMember() != null) {
			JSONObject json = service.updateNoPwdLimit(noPwdLimitStatus, noPwdLimit);
			String toDo = "/member/updateNoPwdLimit.do";
			MutiTask task = new MutiTask(this, new MyResultCallback());
			// The callback never reads the task id, only the result and these extras.
			task.execute(0, toDo, json, null, noPwdLimitStatus ? noPwdLimit : "0");
		}
	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void select_OK() {
		// Hiding the wheel before sending means that, on success, MyResultCallback finds it GONE
		// and restores the closed icon.
		layout_wheelView.setVisibility(View.GONE);
		updateNoPwdLimit(true, noPwdLimit);
		showProgress();
	}

	@Click
	void ivNoPwdSwitch() {
		// Acts as a toggle. Turning it off sends 0; turning it on starts again at 20. The limit is
		// stored, and the switch set, once the server accepts it.
		if (appContext.getPersonMember().noPswLimit > 0) {
			noPswLimitStatus = false;
			showProgress();
			// Turning off: the label keeps the current limit, and on success the row holding it is
			// hidden.
			pwd_limit.setText(StringUtil.divide100(appContext.getPersonMember().noPswLimit));
			updateNoPwdLimit(noPswLimitStatus, "0");
		} else {
			noPswLimitStatus = true;
			showProgress();
			// Turning on: shows 20.00 at once, matching the "20" being sent.
			pwd_limit.setText("20.00");
			updateNoPwdLimit(noPswLimitStatus, "20");
		}
	}

	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			// Runs for every reply, so the progress stops and the switch is clickable whether the
			// request succeeded or failed.
			ivNoPwdSwitch.setClickable(true);
			stopProgress();
			// A null result means the request failed; bad JSON or a missing "result" key lands in
			// the catch and shows the JSON error toast.
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					boolean bresult = obj.getBoolean("result");
					if (bresult) {
						// Only an accepted limit is stored.
						appContext.getPersonMember().noPswLimit = StringUtil.multiply100((String) extras);
						if (layout_wheelView.getVisibility()==View.GONE) {
							Drawable drawable = getResources().getDrawable(R.drawable.iv_popwindow_close);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							pwd_limit.setCompoundDrawables(null, null, drawable, null);
						}
						// The switch, row and label follow the stored limit, the one just accepted.
						if (appContext.getPersonMember().noPswLimit > 0) {
							ivNoPwdSwitch.setImageResource(R.drawable.switch_on);
							pwd_limit.setEnabled(true);
							// When the limit is on, this open icon replaces the closed one that
							// may have been set just above.
							Drawable drawable = getResources().getDrawable(R.drawable.iv_popwindow_open);
							rl_small_amount_choice.setVisibility(View.VISIBLE);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							pwd_limit.setText(StringUtil.divide100(appContext.getPersonMember().noPswLimit));
							pwd_limit.setCompoundDrawables(null, null, drawable, null);
						} else {
							ivNoPwdSwitch.setImageResource(R.drawable.switch_off);
							pwd_limit.setEnabled(false);
							rl_small_amount_choice.setVisibility(View.GONE);
						}
					} else {
						// org.json's getString throws if either key is missing, so the JSON toast
						// then appears instead of the dialog.
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(PaymentLimitActivity.this, getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(PaymentLimitActivity.this, getString(R.string.http_exception));
			}
		}
	}
}
