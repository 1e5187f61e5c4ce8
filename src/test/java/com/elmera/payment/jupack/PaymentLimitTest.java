/*
 * Drives the no-password payment limit screen against the test server and checks each change
 * twice, on the screen and in the account the server returns. limitScreen logs a fresh member in
 * and opens the screen from the main screen, turnTheWheelTwoRowsOn scrolls the picker and lets it
 * go, and serverLimit reads the stored limit back. The second test ends the server session midway,
 * to show that a refused change leaves the member's local limit and the switch as they were.
 */
package com.elmera.payment.jupack;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elmera.payment.jupack.activity.MainActivity_;
import com.elmera.payment.jupack.activity.PaymentLimitActivity_;
import com.elmera.payment.jupack.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the no-password payment limit, switched on, chosen on the wheel, switched off. */
@RunWith(RobolectricTestRunner.class)
public class PaymentLimitTest extends ProfileScreens {

    static long serverLimit() throws Exception {
        // The server keeps the limit in hundredths: the screen's 20.00 comes back as 2000 and
        // 100.00 as 10000.
        return post("/member/personAccount.do", service().personalAccount()).getJSONObject("returnObject").getLong("noPwdLimit");
    }

    /** The payment-limit screen, opened from the account tab by a member just logged in. */
    static PaymentLimitActivity_ limitScreen() throws Exception {
        member("", "");
        MainActivity_ main = startMain();
        click(main, R.id.relPaymentLimit);
        return next(PaymentLimitActivity_.class);
    }

    /** The user turns the wheel two rows on (of six: the four amounts between two blanks) and lets go. */
    static void turnTheWheelTwoRowsOn(PaymentLimitActivity_ limit) {
        WheelView wheel = limit.findViewById(R.id.wheelView);
        // Six rows share the first child's height, so a third of that height is two rows.
        wheel.scrollTo(0, wheel.getChildAt(0).getHeight() / 3);
        long t = SystemClock.uptimeMillis();
        // Only the release is sent, as if a finger lifted after the scroll; the looper then runs
        // for 200 ms so whatever the wheel posts on release gets to run.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void switchOnChooseOnTheWheelSwitchOff() throws Exception {
        PaymentLimitActivity_ limit = limitScreen();
        View choice = limit.findViewById(R.id.rl_small_amount_choice);
        assertEquals(View.GONE, choice.getVisibility());

        click(limit, R.id.ivNoPwdSwitch);
        // Switching on must set the 20.00 limit that the next checks expect, both on the screen
        // and on the server.
        waitFor(() -> choice.getVisibility() == View.VISIBLE);
        assertEquals("20.00", text(limit, R.id.pwd_limit));
        assertEquals(2000, serverLimit());

        click(limit, R.id.pwd_limit);
        // Runs what the click posted to the main looper before the picker's visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, limit.findViewById(R.id.layout_wheelView).getVisibility());
        turnTheWheelTwoRowsOn(limit);
        click(limit, R.id.select_OK);
        // Waits for the label to change instead of waiting a fixed time, then checks that it shows
        // 100.00, two rows on from 20.00.
        waitFor(() -> !text(limit, R.id.pwd_limit).equals("20.00"));
        assertEquals("100.00", text(limit, R.id.pwd_limit));
        assertEquals(10000, serverLimit());

        click(limit, R.id.ivNoPwdSwitch);
        waitFor(() -> choice.getVisibility() == View.GONE);
        // Switching off must store 0 on the server.
        assertEquals(0, serverLimit());
    }

    @Test
    public void aLimitTheServerRefusesIsNotKept() throws Exception {
        PaymentLimitActivity_ limit = limitScreen();
        View choice = limit.findViewById(R.id.rl_small_amount_choice);
        click(limit, R.id.ivNoPwdSwitch);
        waitFor(() -> choice.getVisibility() == View.VISIBLE);
        post("/logout.do", new JSONObject());   // the session ends on the server

        click(limit, R.id.pwd_limit);
        shadowOf(Looper.getMainLooper()).idle();
        turnTheWheelTwoRowsOn(limit);
        click(limit, R.id.select_OK);
        // With the session gone, the choice is refused with a timeout dialog, and the member in
        // the app must still hold 2000.
        dialog("登录超时").findViewById(R.id.tvConfirm).performClick();
        assertEquals(2000, app().getPersonMember().noPswLimit);

        click(limit, R.id.ivNoPwdSwitch);
        dialog("登录超时");
        assertEquals(2000, app().getPersonMember().noPswLimit);
        // The refused switch-off must leave the amount choice showing.
        assertEquals(View.VISIBLE, choice.getVisibility());
    }
}
