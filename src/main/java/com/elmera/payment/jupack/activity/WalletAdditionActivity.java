/*
 * Screen where the user enters a 16-digit wallet card number and submits it. The Next button is
 * enabled only while the field's value has exactly 16 characters, and the click handler checks the
 * displayed text again before disabling the button and passing the value to addCardRelate.
 * MyResultCallback handles a server reply: it re-enables Next, stops progress, and then shows one
 * of four things: a network toast, a success dialog that closes the screen, the server's error
 * dialog, or a parse toast. MyTextWatcher rewrites a field into groups of four digits separated by
 * spaces and keeps the cursor at the matching place after each rewrite.
 */
package com.elmera.payment.jupack.activity;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.widget.ClearEditText;
import com.elmera.payment.jupack.widget.ResultDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_wallet_addition)
public class WalletAdditionActivity extends BaseActivity {
    @ViewById
    ImageView ivBack;
    @ViewById
    TextView tvTitle;
    @ViewById
    ClearEditText etCardNo;
    @ViewById
    Button btNext;

    @AfterViews
    void initView() {
        tvTitle.setText("富钱包");
        ivBack.setVisibility(View.VISIBLE);
        etCardNo.setEditStyle(ClearEditText.BANKSTYLE);
    }

    void addCardRelate(String addcardNo) {
        ACLogOut.LogV("WalletAdditionActivity.addCardRelate()");

    }

    @TextChange
    void etCardNo() {
        if (etCardNo.getValue().length() == 16) {
            btNext.setEnabled(true);
        } else {
            btNext.setEnabled(false);
        }
    }

    @Click
    void btNext() {
        String walletNo = etCardNo.getText().toString();
        // This checks the raw displayed text, not getValue(): 19 is 16 digits plus three
        // separators, as in the grouped form "1234 5678 9012 3456".
        if (walletNo.length() != 19) {
            showResultDialog("", "", "请输入16位卡号", "", null);
            return;
        }
        // Blocks repeated submits while a request is pending; MyResultCallback makes the button
        // clickable again whatever the reply is.
        btNext.setClickable(false);
        addCardRelate(etCardNo.getValue());
    }

    @Click
    void ivBack() {
        finish();
    }

    /**
     * Receives the response body in result, which is null when the request failed; taskId and obj
     * are not read in this handler.
     */
    class MyResultCallback implements AsyncTaskCallback {//接口返回的结果
        @Override
        public void resultOperate(int taskId, String result, Object obj) {//result是接口返回的内容
            // Runs before any branch, so the early return and the parse-failure path also release
            // the button.
            btNext.setClickable(true);
            stopProgress();
            if (result == null) {//失败
                ViewUtil.showShortToast(WalletAdditionActivity.this
                        , getString(R.string.http_exception));//提示网络失败
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);//声明一个json object把result放进去
                // getBoolean throws if "result" is missing or not a boolean, which falls to the
                // catch and shows the parse toast instead of any dialog.
                boolean bresult = jsonObject.getBoolean("result");//判断接口是否成功
                if (bresult) {//接口调用成功
                    showResultDialog("", "", "添加成功！", "", new ResultDialogFragment.DialogClickListener() {
                        @Override
                        public void doClick(ResultDialogFragment dialog) {
                            finish();
                        }
                    });
                } else {//接口调用失败
                    // Both keys must be present; if either is missing, a JSONException replaces
                    // the error dialog with the parse toast.
                    String errorInfo = jsonObject.getString("errorMessage");
                    String errorCode = jsonObject.getString("errorCode");
                    showResultDialog(errorCode, "", errorInfo, "", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ViewUtil.showShortToast(WalletAdditionActivity.this, getString(R.string.json_exception));//提示解析失败
            }
        }
    }

    /**
     * The watcher runs as a three-step cycle per edit. beforeTextChanged clears buffer and counts
     * the old spaces, onTextChanged copies the new text into buffer and sets isChanged, and
     * afterTextChanged reformats. Because setText re-enters the watcher while isChanged is still
     * true, the nested onTextChanged only resets the flag and the nested afterTextChanged does
     * nothing, which stops endless recursion.
     */
    class MyTextWatcher implements TextWatcher {//设置4位空格的EditText
        int beforeTextLength = 0;
        int onTextLength = 0;
        boolean isChanged = false;

        int location = 0;// 记录光标的位置
        private char[] tempChar;
        EditText editText;
        private StringBuffer buffer = new StringBuffer();
        int konggeNumberB = 0;

        public MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextLength = s.length();
            buffer.append(s.toString());
            // Skips formatting when the length did not change (same-length replacement) or the
            // text has 3 characters or fewer, since no separator is needed yet.
            if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                isChanged = false;
                return;
            }
            isChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeTextLength = s.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            konggeNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ')
                    konggeNumberB++;
            }

        }

        @Override
        public void afterTextChanged(Editable s) {


            if (isChanged) {
                location = etCardNo.getSelectionEnd();
                int index = 0;
                // Strips every space first, so pasted or partly formatted text is regrouped from
                // plain digits.
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ') {
                        buffer.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }

                index = 0;
                int konggeNumberC = 0;
                while (index < buffer.length()) {
                    // After a space is inserted, index moves past it, so the slots 4, 9 and 14
                    // land between groups. "1234567890123456" becomes "1234 5678 9012 3456", and
                    // exactly 4 digits get no trailing space because the loop stops at the length.
                    if ((index == 4) || (index == 9) || (index == 14)) {

                        buffer.insert(index, ' ');
                        konggeNumberC++;

                    }
                    index++;
                }

                // Moves the cursor right by the spaces that were added. Typing a 5th digit turns
                // "1234" (0 spaces, cursor 5) into "1234 5" (1 space), so the cursor moves to 6
                // and stays after the new digit.
                if (konggeNumberC > konggeNumberB) {

                    location += (konggeNumberC - konggeNumberB);

                }
                tempChar = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempChar, 0);
                String str = buffer.toString();
                // Clamped because removed spaces can leave the saved position past the end of the
                // shorter text, and setSelection rejects positions outside 0..length.
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }

                editText.setText(str);

                Editable etable = editText.getText();
                Selection.setSelection(etable, location);
                isChanged = false;
            }
        }
    }
}
