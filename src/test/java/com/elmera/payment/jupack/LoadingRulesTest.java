/*
 * Checks where the loading screen sends the app, depending on how old the stored login is.
 * storeLogin writes a serialized login and its time to shared preferences. nextScreen then starts
 * the loading activity, runs the main looper for three seconds and returns the class of the
 * activity it launched. The tests then check the member held by AppContext and the static
 * isGestureValidity flag. Just under seven days keeps the login but clears the flag, just over
 * seven days logs out, and five minutes keeps both.
 */
package com.elmera.payment.jupack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elmera.payment.jupack.activity.LoadingActivity_;
import com.elmera.payment.jupack.activity.LoginActivity_;
import com.elmera.payment.jupack.activity.MainActivity_;
import com.elmera.payment.jupack.common.util.SerializableUtil;
import com.elmera.payment.jupack.common.util.SharedPreferencesUtil;
import com.elmera.payment.jupack.entity.LoginInfo;
import com.elmera.payment.jupack.entity.Params;
import com.elmera.payment.jupack.entity.PersonMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The start's login-age rules: 7 days log the member out, 10 minutes ask for the gesture again. */
@RunWith(RobolectricTestRunner.class)
public class LoadingRulesTest {

    /**
     * Writes the serialized LoginInfo under "logininfo", and under "lastLoginDate" the local time
     * ageMillis before now as yyyyMMddHHmmss, which is exact only to the second.
     */
    static void storeLogin(long ageMillis) {
        Context context = RuntimeEnvironment.getApplication();
        LoginInfo info = new LoginInfo();
        info.personMember = new PersonMember();
        info.personMember.mobile = "13800000001";
        info.personMember.memberNo = "M1";
        info.params = new Params();
        SharedPreferencesUtil.saveData(context, "logininfo", SerializableUtil.obj2Str(info));
        SharedPreferencesUtil.saveData(context, "lastLoginDate",
                new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - ageMillis)));
    }

    static String nextScreen() {
        Activity loading = Robolectric.buildActivity(LoadingActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(loading).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void loginOfNearlySevenDaysStays() {
        // Seven days minus one hour is 601,200,000 ms. That is inside the seven-day limit but far
        // past ten minutes, so the member stays and the flag set next must be cleared.
        storeLogin(Duration.ofDays(7).minusHours(1).toMillis());
        AppContext.isGestureValidity = true;
        assertEquals(MainActivity_.class.getName(), nextScreen());
        assertNotNull(((AppContext) RuntimeEnvironment.getApplication()).getPersonMember());
        assertFalse("over 10 minutes asks for the gesture again", AppContext.isGestureValidity);
    }

    @Test
    public void loginOfSevenDaysLogsOut() {
        // One minute over seven days leaves a margin above the second-resolution stored time.
        storeLogin(Duration.ofDays(7).plusMinutes(1).toMillis());
        assertEquals(LoginActivity_.class.getName(), nextScreen());
        assertNull(((AppContext) RuntimeEnvironment.getApplication()).getPersonMember());
    }

    @Test
    public void loginOfFiveMinutesKeepsTheGesture() {
        // Five minutes is under the ten-minute limit, so the flag set next must survive.
        storeLogin(Duration.ofMinutes(5).toMillis());
        AppContext.isGestureValidity = true;
        assertEquals(MainActivity_.class.getName(), nextScreen());
        assertEquals(true, AppContext.isGestureValidity);
    }
}
