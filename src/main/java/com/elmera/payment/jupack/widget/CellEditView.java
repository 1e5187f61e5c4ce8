/*
 * Shows the text of a bound EditText as a row of square image cells, with either a dot or a digit
 * picture for each character. bindEditText attaches a watcher that copies the field's text and
 * length into this view and rebuilds the cells on every change. onMeasure sets the cell size to a
 * sixth of the width. Touching this view focuses the bound field and toggles the soft keyboard, so
 * typing goes to the EditText while this view only mirrors it. allowX and openSoftKeyBoard do
 * nothing until bindEditText has run, because both skip when no field is bound.
 */
package com.elmera.payment.jupack.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elmera.payment.jupack.R;

/**
 * 密码自定义输入框
 */

public class CellEditView extends LinearLayout {
    /**
     * Side of each square cell in pixels, a sixth of the measured width: 100 for a 600 px wide
     * view. It stays 0 until the first measure, so cells built before then have no size.
     */
    int unitWidth;
    int viewWidth;
    EditText et;
    /**
     * Character count of the bound field, used by showShadow as the number of dots to draw.
     */
    int subview = 0;
    /**
     * Copy of the bound field's text, read by showPassword and returned by getText.
     */
    String text = "";
    Context context;
    /**
     * On each text change, true draws digit pictures and false draws dots.
     */
    boolean showPassword = false;

    public CellEditView(Context context) {
        super(context);
        this.setBackgroundResource(R.drawable.bg_paycode_normal);
        this.context = context;
    }

    public CellEditView(Context context, AttributeSet attrs) {
        super(context, attrs); //从xml中加载的布局文件就是从这个方法中过来的
        this.setBackgroundResource(R.drawable.bg_paycode_normal);
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means the gesture is not consumed, so this view gets only the down event
        // and opens the keyboard once per touch.
        this.openSoftKeyBoard();
        return false;
    }

    public String getText() {
        return this.text;
    }

    /**
     * 是否显示密码还是点点
     *
     * @param flag
     */
    public void setShowMode(boolean flag) {
        // Redraws at once from the last copied text, so the switch shows without waiting for the
        // next keystroke.
        this.showPassword = flag;
        if (this.showPassword) {
            this.showPassword();
        } else {
            this.showShadow();
        }
    }

    public void setIdCard(){
        // Only sets the mode; the cells are redrawn as digit pictures on the next text change.
        this.showPassword = true;
        this.allowX();
    }

    public void allowX(){
        if(et != null) {
            // Replaces the bound field's key listener so only digits, x and X can be typed, with a
            // phone keypad as the input type.
            et.setKeyListener(new NumberKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0','x','X'};
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_PHONE;
                }

            });
        }
    }

    public void bindEditText(EditText et) {
        this.bindEditText(et, null);
    }

    public void bindEditText(EditText et, final View view) {
        this.et = et;
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The new text and length are stored before the cells are rebuilt, because both
                // show methods read these fields.
                subview = s.length();
                text = s.toString();
                if (showPassword) {
                    showPassword();
                } else {
                    showShadow();
                }

                if (view != null) {
                    // At exactly six characters the given view is activated: an EditText gets
                    // focus and a Button is enabled. Any other length disables a Button but leaves
                    // an EditText's focus as it is.
                    if (s.length() == 6) {
                        if (view instanceof EditText) {
                            view.setFocusable(true);
                            view.setFocusableInTouchMode(true);
                            view.requestFocus();
                            view.findFocus();
                        } else if (view instanceof Button) {
                            view.setEnabled(true);
                        }
                    } else {
                        if (view instanceof Button) {
                            view.setEnabled(false);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division drops the remainder: a 605 px width gives 100 px cells and leaves 5 px
        // unused.
        unitWidth = viewWidth / 6;
    }

    public void openSoftKeyBoard() {
        if (et != null) {
            // The field is made focusable first so that requestFocus can succeed before the
            // keyboard is requested.
            et.setFocusable(true);
            et.setFocusableInTouchMode(true);
            et.requestFocus();
            et.findFocus();
            InputMethodManager inputManager = (InputMethodManager) et.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Because the keyboard is toggled, a touch while it is already showing hides it.
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showShadow() {
        // Every child is removed and recreated on each call, so the row always holds exactly
        // subview dots.
        this.removeAllViews();
        for (int i = 0; i < subview; ++i) {
            ImageView iv = new ImageView(context);
            iv.setLayoutParams(new LayoutParams(unitWidth, unitWidth));
            iv.setImageResource(R.drawable.point);
            this.addView(iv);
        }
    }

    public void showPassword() {
        this.removeAllViews();
        char[] textChar = text.toCharArray();

        // A cell is added for each character, even one the switch has no case for; that leaves an
        // empty cell and keeps the later cells in place. For "12x" this gives the pictures for 1,
        // 2 and x.
        for (Character c : textChar) {
            ImageView iv = new ImageView(context);
            iv.setLayoutParams(new LayoutParams(unitWidth, unitWidth));
            switch (c) {
                case '0':
                    iv.setImageResource(R.drawable.num0);
                    break;
                case '1':
                    iv.setImageResource(R.drawable.num1);
                    break;
                case '2':
                    iv.setImageResource(R.drawable.num2);
                    break;
                case '3':
                    iv.setImageResource(R.drawable.num3);
                    break;
                case '4':
                    iv.setImageResource(R.drawable.num4);
                    break;
                case '5':
                    iv.setImageResource(R.drawable.num5);
                    break;
                case '6':
                    iv.setImageResource(R.drawable.num6);
                    break;
                case '7':
                    iv.setImageResource(R.drawable.num7);
                    break;
                case '8':
                    iv.setImageResource(R.drawable.num8);
                    break;
                case '9':
                    iv.setImageResource(R.drawable.num9);
                    break;
                case 'x':
                    iv.setImageResource(R.drawable.numx);
                    break;
                case 'X':
                    iv.setImageResource(R.drawable.numx);
                    break;
            }
            this.addView(iv);

        }
    }

}
