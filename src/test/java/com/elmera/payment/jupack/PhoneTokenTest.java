/*
 * Checks the phone token screen: that the password-management screen opens it, that it shows a
 * six-digit code with a countdown, and that the code changes when the countdown runs out. The
 * second test shifts the test server's clock so that the change falls within a few seconds, and it
 * restores the clock afterwards.
 */
package com.elmera.payment.jupack;

import com.elmera.payment.jupack.activity.PasswordManageActivity_;
import com.elmera.payment.jupack.activity.PasswordTokenActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Clock;
import java.time.Duration;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Job 7: the phone token, a code of the member's that changes with time. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTokenTest extends ProfileScreens {

    @Test
    public void passwordManageOpensTheToken() throws Exception {
        member("", "");
        PasswordManageActivity_ manage = Robolectric.buildActivity(PasswordManageActivity_.class).setup().get();
        click(manage, R.id.passwordToken);
        // The token screen is built from the intent the click started, so it gets whatever extras
        // the management screen put there.
        ActivityController<PasswordTokenActivity_> screen = Robolectric.buildActivity(PasswordTokenActivity_.class,
                started(PasswordTokenActivity_.class)).setup();
        PasswordTokenActivity_ token = screen.get();
        waitFor(() -> text(token, R.id.tvPwdToken).length() > 0);
        // The code must be six single digits separated by single spaces, such as 1 2 3 4 5 6.
        assertTrue(text(token, R.id.tvPwdToken), text(token, R.id.tvPwdToken).matches("\\d( \\d){5}"));
        assertTrue(text(token, R.id.tvPwdTokenTime), text(token, R.id.tvPwdTokenTime).matches("手机宝令 \\d+ 秒更新一次"));
        // Runs the screen to the end of its lifecycle, as leaving it would.
        screen.pause().stop().destroy();
    }

    @Test
    public void theCodeChangesWhenItsSecondsRunOut() throws Exception {
        member("", "");
        long now = System.currentTimeMillis();
        // the server's clock three seconds before its code changes
        server.clock = Clock.offset(Clock.systemUTC(), Duration.ofMillis(Math.floorMod(57000 - now % 60000, 60000L)));
        try {
            ActivityController<PasswordTokenActivity_> screen = Robolectric.buildActivity(PasswordTokenActivity_.class).setup();
            PasswordTokenActivity_ token = screen.get();
            waitFor(() -> text(token, R.id.tvPwdToken).length() > 0);
            String first = text(token, R.id.tvPwdToken);
            // About three seconds remain, so the countdown must show 1 to 3.
            assertTrue(text(token, R.id.tvPwdTokenTime), text(token, R.id.tvPwdTokenTime).matches("手机宝令 [1-3] 秒更新一次"));
            waitFor(() -> !text(token, R.id.tvPwdToken).equals(first));
            // A fresh period has begun after the change, and the pattern accepts 50 to 69 seconds.
            assertTrue(text(token, R.id.tvPwdTokenTime), text(token, R.id.tvPwdTokenTime).matches("手机宝令 [5-6]\\d 秒更新一次"));
            assertNotEquals(first, text(token, R.id.tvPwdToken));
            screen.pause().stop().destroy();
        } finally {
            // Restores the real clock even when an assertion fails, so later tests see an
            // unshifted server.
            server.clock = Clock.systemUTC();
        }
    }
}
