package com.elmera.payment.jupack;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elmera.payment.jupack.common.util.SharedPreferencesUtil;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;
import com.elmera.payment.jupack.widget.ResultDialogFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests share: follow the screen a screen starts, type, click, read its dialogs, draw a gesture. */
public abstract class AccountScreens extends AppTest {

    @Before
    public void noScreensLeft() {
        AppManager.finishAll();
    }


    /** Registers a member (not real-name checked) and logs it in; returns its mobile. */
    static String member() throws Exception {
        String mobile = newMobile();
        registerMember(mobile, "", "", "abc12345", "135790");
        login(mobile, "abc12345");
        return mobile;
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Waits until a screen of the class is started (after the one given) and opens it with its intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(screen, found[0]).setup().get();
    }


    /** Taps 发送 on the screen, waits for the new code that the server texts to the mobile, and types it. */
    protected static void typeSentCode(Activity screen, String mobile) throws Exception {
        String before = server.smsCode(mobile);
        click(screen, R.id.btSendSms);
        waitFor(() -> server.smsCode(mobile) != null && !server.smsCode(mobile).equals(before));
        type(screen, R.id.etSmsCode, server.smsCode(mobile));
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a result dialog whose message holds the text, and returns it. */
    protected static ResultDialogFragment dialog(FragmentActivity screen, String text) throws Exception {
        ResultDialogFragment[] found = new ResultDialogFragment[1];
        waitFor(() -> {
            for (Fragment f : fragments(screen)) {
                if (f instanceof ResultDialogFragment && ((ResultDialogFragment) f).getDialog() != null) {
                    TextView message = ((ResultDialogFragment) f).getDialog().findViewById(R.id.tvMessage);
                    if (message.getText().toString().contains(text)) found[0] = (ResultDialogFragment) f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static List<Fragment> fragments(FragmentActivity screen) {
        List<Fragment> all = screen.getSupportFragmentManager().getFragments();
        return all == null ? Collections.<Fragment>emptyList() : all;
    }

    protected static void confirm(ResultDialogFragment dialog) {
        dialog.getDialog().findViewById(R.id.tvConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the open choose dialog that asks for input and confirms it. */
    protected static void answer(FragmentActivity screen, String text) {
        for (Fragment f : fragments(screen)) {
            if (f instanceof ChooseDialogFragment && f.isAdded()) {
                ((EditText) ((ChooseDialogFragment) f).getDialog().findViewById(R.id.etContent)).setText(text);
                ((ChooseDialogFragment) f).getDialog().findViewById(R.id.tvConfirm).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the pattern (points 1-9, row by row) with one finger on the screen over its gesture pad. */
    protected static void draw(Activity screen, String code) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pad = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.gestureContainer)).getChildAt(0);
        View line = pad.getChildAt(0);
        int[] at = new int[2];
        line.getLocationInWindow(at);
        float cell = Math.min(line.getWidth(), line.getHeight()) / 3f;
        float left = at[0] + (line.getWidth() - cell * 3) / 2f, top = at[1] + (line.getHeight() - cell * 3) / 2f;
        View window = screen.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < code.length(); i++) {
            int p = code.charAt(i) - '1';
            x = left + cell * (p % 3 + 0.5f);
            y = top + cell * (p / 3 + 0.5f);
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lockPattern() {
        return (String) SharedPreferencesUtil.getData(app(), "lockPattern_" + app().getPersonMember().memberNo, "");
    }

    /** Whether the server takes the login password for the mobile. */
    protected static boolean loginPasswordIs(String mobile, String pwd) throws Exception {
        return post("/login.do", service().personalLogin(mobile, pwd)).getBoolean("result");
    }

    /** Whether the server takes the pay password of the member logged in (it changes it to itself). */
    protected static boolean payPasswordIs(String pwd) throws Exception {
        return post("/member/updatePayPassword.do", service().payPswdModify(pwd, pwd)).getBoolean("result");
    }

    /** Whether the server finds a member by the token. */
    protected static boolean tokenWorks(String token) throws Exception {
        String saved = AppContext.accessToken;
        AppContext.accessToken = token;
        try {
            return post("/msg/newMessageCount.do", new JSONObject()).getBoolean("result");
        } finally {
            AppContext.accessToken = saved;
        }
    }
}
