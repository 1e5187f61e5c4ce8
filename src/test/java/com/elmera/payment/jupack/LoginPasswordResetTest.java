/*
 * Resets a forgotten login password, starting from the login screen's find-password link.
 * verifyScreen drives the shared part, from the login screen to the verification screen with the
 * number typed. Each test then asks for a code, goes on, or stops at an error dialog. Afterwards
 * it checks the stored passwords and codes through the server.
 */
package com.elmera.payment.jupack;

import com.elmera.payment.jupack.activity.LoginActivity_;
import com.elmera.payment.jupack.activity.LoginPswdFindActivity_;
import com.elmera.payment.jupack.activity.MobileVerifyActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 3: reset a forgotten login password from the login screen through a text message. */
@RunWith(RobolectricTestRunner.class)
public class LoginPasswordResetTest extends AccountScreens {

    static MobileVerifyActivity_ verifyScreen(String mobile) throws Exception {
        LoginActivity_ login = open(LoginActivity_.class);
        click(login, R.id.tvFindPwd);
        MobileVerifyActivity_ verify = next(login, MobileVerifyActivity_.class);
        // The same verification screen shows a pay password field when it is reached from the
        // profile's mobile change, but here the field must stay hidden.
        assertFalse("no pay password here", verify.findViewById(R.id.etPayPswd).isShown());
        type(verify, R.id.etMobile, mobile);
        return verify;
    }

    @Test
    public void resetsTheLoginPasswordWithACode() throws Exception {
        String mobile = newMobile();
        registerMember(mobile, "", "", "abc12345", "135790");
        MobileVerifyActivity_ verify = verifyScreen(mobile);
        typeSentCode(verify, mobile);
        // The code is read after it was sent, so the last assertion can show that Next reused it
        // rather than asking for another.
        String code = server.smsCode(mobile);
        click(verify, R.id.btNext);
        LoginPswdFindActivity_ find = next(verify, LoginPswdFindActivity_.class);
        type(find, R.id.login_pswd, "new_pwd1");
        type(find, R.id.re_login_pswd, "new_pwd1");
        click(find, R.id.btNext);
        confirm(dialog(find, "重设登录密码成功"));
        // Confirming the dialog closes both the new-password screen and the verification screen
        // behind it.
        assertTrue(find.isFinishing() && verify.isFinishing());
        assertTrue(loginPasswordIs(mobile, "new_pwd1"));
        assertFalse(loginPasswordIs(mobile, "abc12345"));
        assertEquals("Next sends no second code", code, server.smsCode(mobile));
    }

    @Test
    public void confirmationThatDoesNotMatchResetsNothing() throws Exception {
        String mobile = newMobile();
        registerMember(mobile, "", "", "abc12345", "135790");
        MobileVerifyActivity_ verify = verifyScreen(mobile);
        typeSentCode(verify, mobile);
        click(verify, R.id.btNext);
        LoginPswdFindActivity_ find = next(verify, LoginPswdFindActivity_.class);
        type(find, R.id.login_pswd, "new_pwd1");
        type(find, R.id.re_login_pswd, "new_pwd2");
        click(find, R.id.btNext);
        dialog(find, "两次输入的密码不一致");
        assertTrue(loginPasswordIs(mobile, "abc12345"));
    }

    @Test
    public void unknownNumberGetsNoCode() throws Exception {
        String mobile = newMobile();
        MobileVerifyActivity_ verify = verifyScreen(mobile);
        // This number was never registered, so asking for a code must end at the unknown-account
        // dialog, with no code stored on the server.
        click(verify, R.id.btSendSms);
        dialog(verify, "账号不存在");
        assertNull(server.smsCode(mobile));
    }
}
