/*
 * Attaches a TextWatcher that rewrites the amount text after each edit, then puts the cursor at
 * the end whenever the text was changed.
 */
package com.elmera.payment.jupack.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 金额输入框：最多保留两位小数
 */
public class SetpricePointTwo {

    /**
     * 给金额输入框加上监听：小数点后超过两位的截掉，以"."开头时前面补0，"0"后面只能跟小数点。
     */
    public static void setPricePoint(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The rules run in order: ".123" is cut to ".12" and then becomes "0.12"; "05"
                // drops its leading zero to give "5"; "0.5" and "0" are left as they are.
                String text = s.toString();
                String fixed = text;
                int dot = fixed.indexOf('.');
                if (dot >= 0 && fixed.length() - dot - 1 > 2) {
                    fixed = fixed.substring(0, dot + 3);
                }
                if (fixed.startsWith(".")) {
                    fixed = "0" + fixed;
                }
                if (fixed.length() > 1 && fixed.startsWith("0") && fixed.charAt(1) != '.') {
                    fixed = fixed.substring(1);
                }
                if (!fixed.equals(text)) {
                    // replace会再次回调本方法，此时文字已合法，不会再改
                    s.replace(0, s.length(), fixed);
                    // Replacing the whole text loses the cursor position, so the cursor is moved
                    // back to the end.
                    editText.setSelection(editText.getText().length());
                }
            }
        });
    }
}
