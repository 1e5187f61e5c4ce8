/*
 * Listens for inbox changes. On each change it reads only the body of the newest message, takes
 * the first standalone run of 4 to 8 digits, and puts it into the EditText on the UI thread. Every
 * change event re-reads the newest message, so the same code may be set more than once.
 */
package com.elmera.payment.jupack.common.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听：收件箱有变化时读取最新一条短信，把其中的数字验证码填进输入框。
 * 由调用方用 registerContentObserver 注册、在 onDestroy 里注销。
 */
public class SmsContent extends ContentObserver {
    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
    /**
     * The look-arounds reject digits inside a longer number: "12345678901" gives no match, while
     * "code 1234." gives "1234".
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

    private final Activity activity;
    private final EditText editText;

    public SmsContent(Activity activity, Handler handler, EditText editText) {
        super(handler);
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(SMS_INBOX,
                    new String[] { "body" }, null, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                final String code = findCode(cursor.getString(0));
                if (code != null) {
                    // onChange runs on the handler's thread, so the EditText is touched only
                    // through runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            editText.setText(code);
                            // Puts the cursor after the filled code.
                            editText.setSelection(code.length());
                        }
                    });
                }
            }
        } catch (SecurityException e) {
            // 没有读短信权限时不处理，由用户手动输入
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including a permission failure.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // 取短信中第一段 4~8 位的数字
    static String findCode(String body) {
        if (body == null) {
            return null;
        }
        Matcher m = CODE.matcher(body);
        return m.find() ? m.group() : null;
    }
}
