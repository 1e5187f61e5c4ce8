/*
 * An EditText with a clear icon on its right edge and optional grouping of digits with spaces. The
 * icon shows only while the field has focus and text, and a touch released over it empties the
 * field. After setEditStyle, beforeTextChanged notes whether an edit starts one short of a group
 * boundary. onTextChanged then inserts a space before the new character and enforces the style's
 * length limit, and getValue returns the text without spaces. A bound button is recoloured on each
 * change to show whether the field is empty.
 */
package com.elmera.payment.jupack.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elmera.payment.jupack.R;

public class ClearEditText extends EditText implements View.OnFocusChangeListener,
        TextWatcher {
    /**
     * 清除按钮的图标
     */
    private Drawable mClearDrawable;
    /**
     * 控件是否有焦点
     */
    private boolean hasFoucs;

    /**
     * Holds one of the three style constants. Its default of 0 equals PHONESTYLE, but it has no
     * effect until setEditStyle also sets hasFormat.
     */
    private int editStyle;

    public static final int PHONESTYLE = 0;

    public static final int BANKSTYLE = 1;

    public static final int MULTIBANKSTYLE = 2;

    private boolean hasFormat;

    /**
     * Allows digits and the space that the formatter inserts.
     */
    private NumberKeyListener keyListener = new NumberKeyListener()
    {
        @Override
        protected char[] getAcceptedChars()
        {
            char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' ,' '};
            return numberChars;
        }

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_NUMBER;
        }
    };

    Button btn;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    int lastLen = 0;
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // text must be non-null, since its length is read first. An 11-character value is shown as
        // 3-4-4, so "12345678901" becomes "123 4567 8901" with the caret at 13. A 16-character
        // value becomes four groups of 4 with the caret at 19, and other lengths pass through
        // unchanged.
        if(text.length() == 11){
            String phone = text.toString();

            StringBuffer sBuffer = new StringBuffer();
            String subFirst = phone.substring(0, 3);
            String subSecond = phone.substring(3, 7);
            String subThird = phone.substring(7, 11);

            sBuffer.append(subFirst).append(' ');
            sBuffer.append(subSecond).append(' ');
            sBuffer.append(subThird);
            lastLen = 13;
            super.setText(sBuffer.toString(), type);
            this.setSelection(13);
        }else if(text.length() == 16){
            String phone = text.toString();

            StringBuffer sBuffer = new StringBuffer();
            String subFirst = phone.substring(0, 4);
            String subSecond = phone.substring(4, 8);
            String subThird = phone.substring(8, 12);
            String subFourth = phone.substring(12, 16);

            sBuffer.append(subFirst).append(' ');
            sBuffer.append(subSecond).append(' ');
            sBuffer.append(subThird).append(' ');
            sBuffer.append(subFourth);
            lastLen = 13;
            super.setText(sBuffer.toString(), type);
            this.setSelection(19);
        }else{
            super.setText(text, type);
        }
    }

    private void init() {
        //获取EditText的DrawableRight,假如没有设置我们就使用默认的图片,这里获取的是XML里面设置的右边图片
        mClearDrawable = getCompoundDrawables()[2];
        // Index 2 of the compound drawables is the right one (left, top, right, bottom), so an
        // icon set in XML is kept and the default is used only when none is set.
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.bt_clear);
        }
        // Sized 25dp square, which is 75 px at density 3.0; setCompoundDrawables draws with these
        // bounds.
        mClearDrawable.setBounds(0, 0, dp2px(getContext(), 25), dp2px(getContext(), 25));
        //默认设置隐藏图标
        setClearIconVisible(false);
        //设置焦点改变的监听
        setOnFocusChangeListener(this);
        //设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public  int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 不能直接给EditText里的图标设置点击事件，所以根据按下的位置来模拟点击：
     * 抬起时的位置落在右侧图标的范围内，就将内容设置为空
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_UP)) {
            if (getCompoundDrawables()[2] != null) {
                // The hit band runs from where the icon plus right padding begins to where the
                // plain padding starts, which is the icon's column. The check applies only while
                // the icon is visible, because hiding it removes it from the compound drawables.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    this.setText("");
                }
            }
        }
        // The event is still passed on, so normal EditText touch handling such as caret placement
        // goes on as usual.
        return super.onTouchEvent(event);
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        hasFoucs = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置格式化样式，并只允许输入数字和空格
     */
    public void setEditStyle(int editStyle){
        this.editStyle = editStyle;
        hasFormat = true;
        // Setting hasFormat turns on the spacing logic in onTextChanged. The new key listener also
        // switches the input type to a number keypad.
        this.setKeyListener(keyListener);
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     * @param visible
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    public void bindButton(Button btn){
        this.btn = btn;
    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int count,
                              int after) {
        // hasFoucs is checked so that a change made without focus, such as setText from code, does
        // not reveal the icon.
        if (hasFoucs) {
            setClearIconVisible(s.length() > 0);
        }
        // Orange with white text while there is input, grey otherwise; a newly bound button keeps
        // its look until the next change.
        if(btn != null) {
            if(s.length() != 0) {
                btn.setBackgroundColor(new Color().parseColor("#ffaa22"));
                btn.setTextColor(Color.WHITE);
            }else{
                btn.setBackgroundColor(new Color().parseColor("#C2C2C2"));
                btn.setTextColor(new Color().parseColor("#909090"));
            }
        }
        if(hasFormat) {
            int index = this.getSelectionEnd();
            int len = s.length();
            if (this.editStyle == PHONESTYLE) {
                if (s.length() <= 13) {
                    // Trace for PHONESTYLE: before the 4th digit the length is 3, so preMatch is
                    // set. After it, len is 4 and a space goes in before the new digit, turning
                    // "1234" into "123 4". The insert re-enters the watcher with a starting length
                    // of 4, which clears preMatch and prevents a second insert.
                    if (preMatch) {
                        if (len == 4 || len == 9) {
                            getEditableText().insert(index - 1, " ");
                        }
                    }
                } else {
                    // Past 13 characters, the maximum of 11 digits plus two spaces, the last
                    // character is removed.
                    backDelete(len, 1);
                }
            } else if (this.editStyle == BANKSTYLE) {
                // Sixteen digits plus three spaces give 19; past that, the character just before
                // the caret is removed.
                if (s.length() <= 19) {
                    if (preMatch) {
                        if (len == 5 || len == 10 || len == 15) {
                            getEditableText().insert(index - 1, " ");
                        }
                    }
                } else {
                    backDelete(index, 1);
                }
            }else if(this.editStyle == MULTIBANKSTYLE){
                // Nineteen digits plus four spaces give the 23-character limit.
                if(s.length() <= 23){
                    if (preMatch) {
                        if (len == 5 || len == 10 || len == 15 || len == 20) {
                            getEditableText().insert(index - 1, " ");
                        }
                    }
                }else{
                    backDelete(index, 1);
                }

            }
        }
    }

    /**
     * 当输入框里面内容发生变化之前回调的方法
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // preMatch is true only when the length before the edit is one short of a space position
        // for the current style; every other case falls through to false.
        if(this.editStyle == PHONESTYLE) {
            if (s.length() == 3 || s.length() == 8) {
                preMatch = true;
                return;
            }
        }else if(this.editStyle == BANKSTYLE) {
            if (s.length() == 4 || s.length() == 9 || s.length() == 14) {
                preMatch = true;
                return;
            }
        }else if(this.editStyle == MULTIBANKSTYLE){
            if(s.length() == 4 || s.length() == 9 || s.length() == 14 || s.length() == 19){
                preMatch = true;
                return;
            }
        }
        preMatch = false;
    }

    boolean preMatch = false;

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 设置晃动动画
     */
    public void setShakeAnimation(){
        this.setAnimation(shakeAnimation(5));
    }

    /**
     * 晃动动画
     * @param counts 晃动次数
     * @return
     */
    public static Animation shakeAnimation(int counts){
        // Swings up to 10 px to each side, completing counts cycles within one second.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    /**
     * 向前删除
     */
    private void backDelete(int index,int length){
        Editable editable = getText();
        // Removes length characters ending at index, so index must be at least length.
        editable.delete(index - length, index);
    }

    /**
     * 获取去掉空格后的值
     * @return
     */
    public String getValue(){
        // For example, "1234 5678" gives "12345678".
        return this.getText().toString().replace(" ","");
    }

}
