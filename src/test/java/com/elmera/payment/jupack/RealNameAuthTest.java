/*
 * Walks the three-step real-name check: a name and job number, then the identity number, then a
 * confirm screen that takes the pay password. fillIn types the first two steps and returns the
 * confirm screen. authenticated asks the server whether the member is checked, so each test can
 * show that only the accepted path changes the server's record. The other tests cover a wrong
 * number, a name that differs from the member's, a number one character short, and a wrong pay
 * password.
 */
package com.elmera.payment.jupack;

import android.view.View;

import com.elmera.payment.jupack.activity.MainActivity_;
import com.elmera.payment.jupack.activity.RealNameAuthActivity_;
import com.elmera.payment.jupack.activity.RealNameAuthConfirmActivity_;
import com.elmera.payment.jupack.activity.RealNameAuthStep2Activity_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 8: the real-name check in three steps, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthTest extends ProfileScreens {
    static final String ID = "440304198512250012";

    /** Steps 1 and 2 as the user fills them in; returns the confirm screen. */
    static RealNameAuthConfirmActivity_ fillIn(RealNameAuthActivity_ step1, String name, String certNo) throws Exception {
        // Both etRealName and etJonNo need text before step 1 lets the user go on.
        type(step1, R.id.etRealName, name);
        type(step1, R.id.etJonNo, "F2093");
        click(step1, R.id.btNext);
        RealNameAuthStep2Activity_ step2 = next(RealNameAuthStep2Activity_.class);
        type(step2, R.id.etIdentityCard, certNo);
        click(step2, R.id.btNext);
        return next(RealNameAuthConfirmActivity_.class);
    }

    static boolean authenticated(String mobile) throws Exception {
        // Reads the flag from the server, not from the member held in the app.
        JSONObject info = post("/member/personMemberInfo.do", service().personMemberInfo(mobile));
        return info.getJSONObject("returnObject").getBoolean("nameAuthentication");
    }

    @Test
    public void homeTabLeadsThroughTheCheckAndLogsInAgain() throws Exception {
        String mobile = member("", "");
        MainActivity_ main = startMain();
        click(main, R.id.showMessage);
        // For a member without a check, the home tab's message icon asks them to start one, and
        // confirming opens step 1.
        dialog(main.getString(R.string.realname_hint)).findViewById(R.id.tvConfirm).performClick();
        RealNameAuthConfirmActivity_ confirm = fillIn(next(RealNameAuthActivity_.class), "王小明", ID);
        assertEquals("王小明", text(confirm, R.id.tvMemberName));
        assertEquals(ID, text(confirm, R.id.tvIdentityCard));
        // A matching name and number bring up the pay-password row.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.linPaymentPwd).getVisibility());
        type(confirm, R.id.editText, PAY_PWD);
        click(confirm, R.id.btNext);
        dialog("恭喜，实名认证成功！").findViewById(R.id.tvConfirm).performClick();
        // After success the app starts the main screen again, and the member held in the app then
        // carries the new name and flag.
        started(MainActivity_.class);
        assertTrue(app().getPersonMember().nameAuthentication);
        assertEquals("王小明", app().getPersonMember().memberName);
        assertTrue(authenticated(mobile));
    }

    @Test
    public void aWrongIdentityNumberDoesNotMatch() throws Exception {
        String mobile = member("", "");
        RealNameAuthActivity_ step1 = Robolectric.buildActivity(RealNameAuthActivity_.class).setup().get();
        assertFalse("next waits for both fields", step1.findViewById(R.id.btNext).isEnabled());
        // The number differs from ID only in its last digit, so the length rules pass and only the
        // match fails.
        RealNameAuthConfirmActivity_ confirm = fillIn(step1, "王小明", "440304198512250013");
        assertEquals("您的实名信息不匹配，请重新填写", text(confirm, R.id.btStatus));
        assertEquals(View.GONE, confirm.findViewById(R.id.linPaymentPwd).getVisibility());
        // With no match, next only closes the confirm screen.
        click(confirm, R.id.btNext);
        assertTrue(confirm.isFinishing());
        assertFalse(authenticated(mobile));
    }

    @Test
    public void theNameMustBeTheMembersAndTheNumberEighteenLong() throws Exception {
        member("李四", "");
        RealNameAuthActivity_ step1 = Robolectric.buildActivity(RealNameAuthActivity_.class).setup().get();
        type(step1, R.id.etRealName, "王小明");
        type(step1, R.id.etJonNo, "F2093");
        click(step1, R.id.btNext);
        // A name other than the one registered stops step 1 with a dialog.
        dialog("姓名与账户信息不符");
        type(step1, R.id.etRealName, "李四");
        click(step1, R.id.btNext);
        RealNameAuthStep2Activity_ step2 = next(RealNameAuthStep2Activity_.class);
        // Seventeen characters keep next disabled, and the full 18 enable it.
        type(step2, R.id.etIdentityCard, ID.substring(1));
        assertFalse(step2.findViewById(R.id.btNext).isEnabled());
        type(step2, R.id.etIdentityCard, ID);
        assertTrue(step2.findViewById(R.id.btNext).isEnabled());
    }

    @Test
    public void aWrongPayPasswordLeavesTheMemberUnchecked() throws Exception {
        String mobile = member("", "");
        RealNameAuthConfirmActivity_ confirm = fillIn(Robolectric.buildActivity(RealNameAuthActivity_.class).setup().get(), "王小明", ID);
        // Next stays off until a pay password is typed.
        assertFalse(confirm.findViewById(R.id.btNext).isEnabled());
        type(confirm, R.id.editText, "246810");
        click(confirm, R.id.btNext);
        // 246810 is not the registered PAY_PWD, so the server refuses it and the member stays
        // unchecked.
        dialog("支付密码错误");
        assertFalse(authenticated(mobile));
    }
}
