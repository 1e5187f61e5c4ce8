/*
 * Robolectric tests cover the gesture lock: turning it on from password management, changing it,
 * turning it off, the setup screen's rules, and the check made when the app is reopened. setUp
 * asks for the login password, opens the setup screen, draws the pattern twice and passes through
 * the success dialog to the main screen. lockPattern() reads what was stored and switchImage shows
 * whether the switch is on. The reopening test stores a pattern and a last-login time eleven
 * minutes back, follows LoadingActivity_ through MainActivity_ to the verify screen, and watches
 * the tokens in AppContext change.
 */
package com.elmera.payment.jupack;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.activity.GestureSetupActivity_;
import com.elmera.payment.jupack.activity.GestureVerifyActivity_;
import com.elmera.payment.jupack.activity.LoadingActivity_;
import com.elmera.payment.jupack.activity.MainActivity_;
import com.elmera.payment.jupack.activity.PasswordManageActivity_;
import com.elmera.payment.jupack.common.util.SharedPreferencesUtil;
import com.elmera.payment.jupack.widget.ChooseDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: turn the gesture lock on, change it, turn it off; the check when the app comes back. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest extends AccountScreens {

    static int switchImage(PasswordManageActivity_ manage) {
        // Reads the resource the switch image was created from, which is either switch_on or
        // switch_off.
        return shadowOf(((ImageView) manage.findViewById(R.id.lockswitch)).getDrawable()).getCreatedFromResId();
    }

    /** Asks the screen for the login password, then draws the pattern twice on the setup it opens. */
    static void setUp(PasswordManageActivity_ manage, int row, String pattern) throws Exception {
        // Clicking the row brings up the password question, and answer types the login password
        // and submits it.
        click(manage, row);
        answer(manage, "abc12345");
        GestureSetupActivity_ setup = next(manage, GestureSetupActivity_.class);
        // Drawing the same pattern twice confirms it; a different second drawing is refused, as
        // secondDrawingMustMatchTheFirst shows.
        draw(setup, pattern);
        draw(setup, pattern);
        confirm(dialog(setup, "设置成功"));
        next(setup, MainActivity_.class);
    }

    @Test
    public void turnsTheLockOnChangesItAndTurnsItOff() throws Exception {
        member();
        ActivityController<PasswordManageActivity_> screen = Robolectric.buildActivity(PasswordManageActivity_.class).setup();
        PasswordManageActivity_ manage = screen.get();
        // A new member starts with the lock off.
        assertEquals(R.drawable.switch_off, switchImage(manage));

        setUp(manage, R.id.lockswitch, "1235");
        assertEquals("1235", lockPattern());
        // The screen is paused and resumed so that it redraws the switch from the stored pattern.
        screen.pause().resume();
        assertEquals(R.drawable.switch_on, switchImage(manage));

        // Changing the pattern runs the same flow from the modify row and replaces the stored
        // pattern.
        setUp(manage, R.id.modifylockpswd, "75369");
        assertEquals("75369", lockPattern());

        click(manage, R.id.lockswitch);
        answer(manage, "abc12345");
        // Turning the lock off stores the value off in place of a pattern; the write follows the
        // password reply, so it is polled.
        waitFor(() -> "off".equals(lockPattern()));
        assertEquals(R.drawable.switch_off, switchImage(manage));
    }

    @Test
    public void comingBackAsksForTheGestureAndRenewsTheToken() throws Exception {
        member();
        // The pattern is stored under a key built from the member number.
        SharedPreferencesUtil.saveData(app(), "lockPattern_" + app().getPersonMember().memberNo, "2589");
        // The last login is backdated by 11 minutes, which makes reopening the app ask for the
        // gesture, as the rest of the test expects.
        SharedPreferencesUtil.saveData(app(), "lastLoginDate",
                new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - Duration.ofMinutes(11).toMillis())));
        String loggedIn = AppContext.accessToken;
        LoadingActivity_ loading = open(LoadingActivity_.class);
        // Three seconds of looper time let the loading screen move on; each poll reads the tokens
        // back with getTokenInfo until the access token has changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> {
            app().getTokenInfo();
            return !AppContext.accessToken.equals(loggedIn);
        });
        String refresh = AppContext.refreshToke;
        MainActivity_ main = next(loading, MainActivity_.class);
        GestureVerifyActivity_ verify = next(main, GestureVerifyActivity_.class);

        // A wrong pattern shows the error tip and leaves the gesture-validity flag false.
        draw(verify, "2587");
        TextView tips = verify.findViewById(R.id.tvTips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("手势密码错误", tips.getText().toString());
        assertFalse(AppContext.isGestureValidity);

        // Waiting 1.4 s lets the screen's error state time out before the next drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        draw(verify, "2589");
        assertTrue(AppContext.isGestureValidity);
        assertTrue(verify.isFinishing());
        // The correct pattern finishes the verify screen and renews the refresh token, and the new
        // access token must still be accepted.
        waitFor(() -> {
            app().getTokenInfo();
            return !AppContext.refreshToke.equals(refresh);
        });
        assertTrue(tokenWorks(AppContext.accessToken));
    }

    @Test
    public void secondDrawingMustMatchTheFirst() throws Exception {
        member();
        GestureSetupActivity_ setup = open(GestureSetupActivity_.class);
        TextView tips = setup.findViewById(R.id.tvTips);
        // A single point is rejected with a minimum-of-two-points tip; 123 is then taken as the
        // first drawing, and the reset label appears.
        draw(setup, "5");
        assertEquals("最少链接2个点, 请重新输入", tips.getText().toString());
        draw(setup, "123");
        assertEquals(setup.getString(R.string.reset_gesture_code), ((TextView) setup.findViewById(R.id.tvReset)).getText().toString());
        draw(setup, "1236");
        // A second drawing that differs is reported as a mismatch; reset clears the first drawing
        // so that 1236 can be drawn twice.
        assertEquals("与上一次绘制不一致，请重新绘制", tips.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        click(setup, R.id.tvReset);
        draw(setup, "1236");
        draw(setup, "1236");
        confirm(dialog(setup, "设置成功"));
        assertEquals("1236", lockPattern());
    }

    @Test
    public void passwordAskKeepsItsFieldWhenTheScreenIsRecreated() throws Exception {
        member();
        ActivityController<PasswordManageActivity_> screen = Robolectric.buildActivity(PasswordManageActivity_.class).setup();
        click(screen.get(), R.id.lockswitch);
        // The screen is recreated while the password question is open, which checks that the
        // dialog fragment comes back with its field visible and can still be answered.
        PasswordManageActivity_ manage = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ChooseDialogFragment ask = (ChooseDialogFragment) fragments(manage).get(0);
        assertEquals(View.VISIBLE, ask.getDialog().findViewById(R.id.etContent).getVisibility());
        answer(manage, "abc12345");
        // Answering removes the dialog and moves on to the setup screen.
        assertFalse(ask.isAdded());
        next(manage, GestureSetupActivity_.class);
    }

    @Test
    public void lockSwitchWantsTheRightLoginPassword() throws Exception {
        member();
        PasswordManageActivity_ manage = open(PasswordManageActivity_.class);
        click(manage, R.id.lockswitch);
        // An empty answer only shows a toast; a wrong password shows an error dialog and leaves
        // both the stored pattern and the switch unchanged.
        answer(manage, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        answer(manage, "abc12399");
        dialog(manage, "登录密码错误");
        assertEquals("", lockPattern());
        assertEquals(R.drawable.switch_off, switchImage(manage));
    }
}
