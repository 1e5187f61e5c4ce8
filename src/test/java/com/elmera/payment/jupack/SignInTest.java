/*
 * Covers login: the login screen's field checks and error dialog, login after a run of failing
 * requests, and the automatic login at start that reuses what the first login stored. Each test
 * registers a fresh mobile through the shared base, so no two tests share an account.
 */
package com.elmera.payment.jupack;

import android.app.Activity;
import android.os.Looper;

import com.elmera.payment.jupack.activity.LoadingActivity_;
import com.elmera.payment.jupack.activity.LoginActivity_;
import com.elmera.payment.jupack.activity.MainActivity_;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: log in on the login screen, and the automatic login at start with what it stored. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AccountScreens {

    @Test
    public void logsInThenLogsInAgainAtStart() throws Exception {
        String mobile = newMobile();
        registerMember(mobile, "李四", "110101199001011234", "abc12345", "135790");
        AppContext app = login(mobile, "abc12345");
        assertEquals(mobile, app.getPersonMember().mobile);
        // The password is kept for the automatic login, and lastLoginDate must begin with today's
        // date as yyyyMMdd.
        assertEquals("abc12345", SharedPreferencesUtil.getPwd(app));
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertTrue(((String) SharedPreferencesUtil.getData(app, "lastLoginDate", "")).startsWith(today));
        String first = AppContext.accessToken;
        assertTrue(tokenWorks(first));

        Activity loading = open(LoadingActivity_.class);
        // The splash logs in again by itself; each poll refreshes the token info until the static
        // token differs from the first one.
        waitFor(() -> {
            app.getTokenInfo();
            return !AppContext.accessToken.equals(first);
        });
        assertTrue(tokenWorks(AppContext.accessToken));
        // Advancing the main looper three seconds lets the splash's delay run out, so it starts
        // the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity_.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logsInAfterSeveralErrorReplies() throws Exception {
        String mobile = newMobile();
        registerMember(mobile, "", "", "abc12345", "135790");
        // Six requests to a path the server does not have, with callbacks that ignore the result,
        // pile up error replies before the login.
        for (int i = 0; i < 6; i++) {
            new MutiTask(app(), (taskId, result, extras) -> { }).execute(1, "/no/such/path.do", new JSONObject(), null, null);
        }
        // settle lets those requests finish first, so the login runs after all of them.
        settle();
        assertEquals(mobile, login(mobile, "abc12345").getPersonMember().mobile);
    }

    @Test
    public void wrongPasswordShowsTheServersWordAndKeepsNoMember() throws Exception {
        String mobile = newMobile();
        registerMember(mobile, "", "", "abc12345", "135790");
        LoginActivity_ screen = open(LoginActivity_.class);
        type(screen, R.id.etMobile, mobile);
        type(screen, R.id.etPassword, "abc12399");
        click(screen, R.id.btLogin);
        // The dialog shows the server's own message for the wrong password.
        dialog(screen, "登录密码错误");
        assertNull(app().getPersonMember());
    }

    @Test
    public void loginWaitsForBothFieldsAndRefusesBadPasswordSigns() throws Exception {
        LoginActivity_ screen = open(LoginActivity_.class);
        assertFalse(screen.findViewById(R.id.btLogin).isEnabled());
        type(screen, R.id.etMobile, newMobile());
        assertFalse(screen.findViewById(R.id.btLogin).isEnabled());
        // The button enables as soon as both fields have text; the hyphen is then refused on click
        // by the screen's rule of 6 to 12 digits, letters or underscores.
        type(screen, R.id.etPassword, "abc-123");
        assertTrue(screen.findViewById(R.id.btLogin).isEnabled());
        click(screen, R.id.btLogin);
        dialog(screen, "密码须为6~12位数字、字母或下划线");
    }
}
