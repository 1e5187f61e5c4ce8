package com.elmera.payment.jupack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.elmera.payment.jupack.activity.MainActivity_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** For the service screens' tests: the app's main screen, the screens it starts, dialogs and pages. */
public abstract class ScreenTest extends AppTest {

    /** Registers and logs in a new member, with or without the real-name check passed. */
    protected static String member(boolean realName) throws Exception {
        String mobile = newMobile();
        registerMember(mobile, realName ? "李四" : "", realName ? "110101199003071234" : "", "abc12345", "135790");
        login(mobile, "abc12345");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return mobile;
    }

    /** The main screen as the start opens it, on its home tab. */
    protected static MainActivity_ main() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** The next screen started, checked to be of the given class. */
    protected static Intent next(Class<? extends Activity> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** Opens the next screen started, as Android would. */
    protected static <T extends Activity> T open(Class<T> screen) {
        T opened = Robolectric.buildActivity(screen, next(screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    /** The text of the dialog last shown (its R.id.tvMessage), or null for one without. */
    protected static String dialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : (TextView) d.findViewById(R.id.tvMessage);
        return message == null ? null : message.getText().toString();
    }

    /** Presses the confirm button of the dialog last shown. */
    protected static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String loadedUrl(Activity screen, int webView) {
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
    }

    /** The page the stand-in serves at the address, as a web view gets it. */
    protected static String page(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
