/*
 * Changes the logged-in member's mobile number from the profile screen. verifyWithCode fills the
 * verification screen with the new number, a code sent to it and a pay password. With the correct
 * pay password the member is logged out to the login screen, which must show and accept the new
 * number. A wrong pay password leaves the member and the screen as they were.
 */
package com.elmera.payment.jupack;

import com.elmera.payment.jupack.activity.LoginActivity_;
import com.elmera.payment.jupack.activity.MobileVerifyActivity_;
import com.elmera.payment.jupack.activity.UserInfoActivity_;
import com.elmera.payment.jupack.common.util.SharedPreferencesUtil;
import com.elmera.payment.jupack.widget.ClearEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 5: change the mobile from the profile to a new number, with a text message to it and the pay password, then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class MobileChangeTest extends AccountScreens {

    /** Opens 更改手机 from the profile, types the new number, its text-message code and the pay password, and taps 完 成. */
    static MobileVerifyActivity_ verifyWithCode(String newMobile, String payPwd) throws Exception {
        UserInfoActivity_ info = open(UserInfoActivity_.class);
        click(info, R.id.relModifyMobile);
        MobileVerifyActivity_ verify = next(info, MobileVerifyActivity_.class);
        // Reached from the profile, the screen also asks for the pay password, and it leaves the
        // mobile field empty and editable for the new number.
        assertTrue(verify.findViewById(R.id.etPayPswd).isShown());
        ClearEditText field = verify.findViewById(R.id.etMobile);
        assertTrue(field.isEnabled());
        assertEquals("", field.getValue());
        type(verify, R.id.etMobile, newMobile);
        typeSentCode(verify, newMobile);
        type(verify, R.id.etPayPswd, payPwd);
        click(verify, R.id.btNext);
        return verify;
    }

    @Test
    public void changesTheMobileThenLogsInWithTheNewOne() throws Exception {
        String mobile = member(), changed = newMobile();
        MobileVerifyActivity_ verify = verifyWithCode(changed, "135790");
        LoginActivity_ login = next(verify, LoginActivity_.class);
        // The change ends the session: no member is held, and the new number is saved as lastLogin
        // and prefilled on the login screen.
        assertNull(app().getPersonMember());
        assertEquals(changed, SharedPreferencesUtil.getData(app(), "lastLogin", ""));
        assertEquals(changed, ((ClearEditText) login.findViewById(R.id.etMobile)).getValue());
        assertTrue(verify.isFinishing());
        assertEquals(changed, login(changed, "abc12345").getPersonMember().mobile);
        // The old number no longer belongs to any member.
        assertFalse(post("/member/existMemberByMobile.do", service().findPersonMemberExistByMobile(mobile)).getBoolean("returnObject"));
    }

    @Test
    public void wrongPayPasswordKeepsTheLogin() throws Exception {
        member();
        MobileVerifyActivity_ verify = verifyWithCode(newMobile(), "135799");
        // 135799 differs from 135790, the pay password that succeeds in the other test, so the
        // server refuses the change.
        dialog(verify, "支付密码错误");
        assertNotNull(app().getPersonMember());
        assertFalse(verify.isFinishing());
    }
}
