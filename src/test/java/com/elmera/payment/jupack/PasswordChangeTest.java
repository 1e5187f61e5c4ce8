/*
 * Changes and resets the pay password and changes the login password from the password management
 * screen, then checks the results through the server. The main test runs the three flows in turn
 * from one management screen, and each ends in a dialog that is confirmed. The other tests check
 * that a wrong old password or a mismatched confirmation leaves the stored password unchanged, and
 * that a mismatch clears a field.
 */
package com.elmera.payment.jupack;

import android.content.Intent;
import android.widget.EditText;

import com.elmera.payment.jupack.activity.LoginActivity_;
import com.elmera.payment.jupack.activity.LoginPwdModifyActivity_;
import com.elmera.payment.jupack.activity.MobileVerifyActivity_;
import com.elmera.payment.jupack.activity.PasswordManageActivity_;
import com.elmera.payment.jupack.activity.PayPswdFindActivity_;
import com.elmera.payment.jupack.activity.PayPswdModifyActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 4: change the pay password, reset a forgotten one by text message, change the login password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest extends AccountScreens {

    @Test
    public void changesAndResetsThePasswords() throws Exception {
        // The member starts with login password abc12345 and pay password 135790, the old values
        // typed below.
        String mobile = member();
        PasswordManageActivity_ manage = open(PasswordManageActivity_.class);

        click(manage, R.id.modifypaypswd);
        PayPswdModifyActivity_ pay = next(manage, PayPswdModifyActivity_.class);
        type(pay, R.id.pay_pswd, "135790");
        type(pay, R.id.new_pay_pswd, "246801");
        type(pay, R.id.re_new_pay_pswd, "246801");
        click(pay, R.id.btNext);
        confirm(dialog(pay, "支付密码修改成功"));
        assertTrue(pay.isFinishing());
        assertTrue(payPasswordIs("246801"));

        // A reset needs no old pay password, only the code sent to the member's number, and it
        // replaces 246801 with 975310.
        click(manage, R.id.findpaypswd);
        MobileVerifyActivity_ verify = next(manage, MobileVerifyActivity_.class);
        typeSentCode(verify, mobile);
        click(verify, R.id.btNext);
        PayPswdFindActivity_ find = next(verify, PayPswdFindActivity_.class);
        type(find, R.id.pay_pswd, "975310");
        type(find, R.id.re_pay_pswd, "975310");
        click(find, R.id.btNext);
        // The success dialog shows the new pay password 975310 itself.
        confirm(dialog(find, "新的支付密码：975310"));
        assertTrue(find.isFinishing() && verify.isFinishing());
        assertTrue(payPasswordIs("975310"));

        // The login password goes last, because changing it ends the session the earlier steps
        // rely on.
        click(manage, R.id.modifyloginpswd);
        LoginPwdModifyActivity_ loginPwd = next(manage, LoginPwdModifyActivity_.class);
        type(loginPwd, R.id.etPassword, "abc12345");
        type(loginPwd, R.id.etNewPassword, "xyz67890");
        click(loginPwd, R.id.btNext);
        confirm(dialog(loginPwd, "请使用新密码重新登录"));
        assertNull(app().getPersonMember());
        next(loginPwd, LoginActivity_.class);
        assertTrue(loginPasswordIs(mobile, "xyz67890"));
    }

    @Test
    public void wrongOldLoginPasswordChangesNothing() throws Exception {
        String mobile = member();
        LoginPwdModifyActivity_ loginPwd = open(LoginPwdModifyActivity_.class);
        // abc12399 is not the current abc12345, so the server refuses and the member stays logged
        // in.
        type(loginPwd, R.id.etPassword, "abc12399");
        type(loginPwd, R.id.etNewPassword, "xyz67890");
        click(loginPwd, R.id.btNext);
        dialog(loginPwd, "原登录密码错误");
        assertNotNull(app().getPersonMember());
        assertTrue(loginPasswordIs(mobile, "abc12345"));
    }

    @Test
    public void foundPayPasswordsThatDoNotMatchAreTypedAgain() throws Exception {
        String mobile = member();
        PasswordManageActivity_ manage = open(PasswordManageActivity_.class);
        click(manage, R.id.findpaypswd);
        MobileVerifyActivity_ verify = next(manage, MobileVerifyActivity_.class);
        typeSentCode(verify, mobile);
        click(verify, R.id.btNext);
        PayPswdFindActivity_ find = next(verify, PayPswdFindActivity_.class);
        type(find, R.id.pay_pswd, "975310");
        type(find, R.id.re_pay_pswd, "975311");
        click(find, R.id.btNext);
        dialog(find, "两次输入的密码不一致");
        // A mismatch empties the first pay password field so that both are typed again.
        assertEquals("", ((EditText) find.findViewById(R.id.pay_pswd)).getText().toString());
        assertTrue(payPasswordIs("135790"));
    }

    @Test
    public void payPasswordStepOfAMobileChangeLeavesNextUsable() {
        // The screen is built straight from an intent whose comeFrom is mobileModify, without
        // going through the verification screen.
        PayPswdFindActivity_ find = Robolectric.buildActivity(PayPswdFindActivity_.class,
                new Intent(app(), PayPswdFindActivity_.class).putExtra("comeFrom", "mobileModify")).setup().get();
        type(find, R.id.pay_pswd, "975310");
        type(find, R.id.re_pay_pswd, "975310");
        click(find, R.id.btNext);
        // After Next, the button must still accept taps rather than stay locked.
        assertTrue(find.findViewById(R.id.btNext).isClickable());
    }

    @Test
    public void newPayPasswordsThatDoNotMatchAreTypedAgain() throws Exception {
        String mobile = member();
        PayPswdModifyActivity_ pay = open(PayPswdModifyActivity_.class);
        type(pay, R.id.pay_pswd, "135790");
        type(pay, R.id.new_pay_pswd, "246801");
        // Next stays disabled until the confirmation is typed.
        assertFalse(pay.findViewById(R.id.btNext).isEnabled());
        type(pay, R.id.re_new_pay_pswd, "246802");
        click(pay, R.id.btNext);
        dialog(pay, "两次输入的密码不一至");
        assertEquals("", ((EditText) pay.findViewById(R.id.new_pay_pswd)).getText().toString());
        // Clearing the new password disables Next again.
        assertFalse(pay.findViewById(R.id.btNext).isEnabled());
        assertTrue(payPasswordIs("135790"));
    }
}
