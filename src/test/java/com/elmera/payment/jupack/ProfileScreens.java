package com.elmera.payment.jupack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmera.payment.jupack.activity.MainActivity_;
import com.elmera.payment.jupack.common.util.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Screen steps shared by the account-screen tests: members, the main screen, the next screen, dialogs. */
abstract class ProfileScreens extends AppTest {
    static final String PWD = "abc12345", PAY_PWD = "135790";


    /** Registers a member (name and certNo may be empty: not yet real-name checked) and logs in. */
    static String member(String name, String certNo) throws Exception {
        String mobile = newMobile();
        registerMember(mobile, name, certNo, PWD, PAY_PWD);
        login(mobile, PWD);
        return mobile;
    }

    /** The main screen as a returning user opens it, the update it offers turned down. */
    static MainActivity_ startMain() throws Exception {
        SharedPreferencesUtil.saveData(app(), "isFirstInstall", false);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        dialog("发现新版本").findViewById(R.id.tvCancel).performClick();
        return main;
    }

    /** Waits until the app starts a screen of this class, and opens it with the intent it was given. */
    static <T extends Activity> T next(Class<T> screen) throws Exception {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** Waits until the app starts a screen of this class; returns the intent. */
    static Intent started(Class<? extends Activity> screen) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for a dialog showing this text. */
    static Dialog dialog(String text) throws Exception {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    static String texts(View view) {
        StringBuilder s = new StringBuilder();
        if (view instanceof TextView) s.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) s.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }



    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }
}
