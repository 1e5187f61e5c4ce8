/*
 * A LinearLayout that intercepts every touch event, so its children never receive touches and all
 * gestures go to this layout's own onTouchEvent.
 */
package com.elmera.payment.jupack.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SLinearLayout extends LinearLayout {

	public SLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SLinearLayout(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
		return true;
	};
}
