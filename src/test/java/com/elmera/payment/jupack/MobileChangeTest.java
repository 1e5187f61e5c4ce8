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

/** Job 5: change the mobile from the profile with a text message and the pay password, then log in again. */
@RunWith(RobolectricTestRunner.class)
public class MobileChangeTest extends AccountScreens {

    static MobileVerifyActivity_ verifyWithCode(String mobile, String payPwd) throws Exception {
        UserInfoActivity_ info = open(UserInfoActivity_.class);
        click(info, R.id.relModifyMobile);
        MobileVerifyActivity_ verify = next(info, MobileVerifyActivity_.class);
        assertTrue(verify.findViewById(R.id.etPayPswd).isShown());
        assertFalse(verify.findViewById(R.id.etMobile).isEnabled());
        String before = server.smsCode(mobile);
        click(verify, R.id.btSendSms);
        waitFor(() -> !server.smsCode(mobile).equals(before));
        type(verify, R.id.etSmsCode, server.smsCode(mobile));
        type(verify, R.id.etPayPswd, payPwd);
        click(verify, R.id.btNext);
        return verify;
    }

    @Test
    public void changesTheMobileThenLogsInAgain() throws Exception {
        String mobile = newMobile();
        registerMember(mobile, "", "", "abc12345", "135790");
        login(mobile, "abc12345");
        MobileVerifyActivity_ verify = verifyWithCode(mobile, "135790");
        LoginActivity_ login = next(verify, LoginActivity_.class);
        assertNull(app().getPersonMember());
        assertEquals(mobile, SharedPreferencesUtil.getData(app(), "lastLogin", ""));
        assertEquals(mobile, ((ClearEditText) login.findViewById(R.id.etMobile)).getValue());
        assertTrue(verify.isFinishing());
        assertEquals(mobile, login(mobile, "abc12345").getPersonMember().mobile);
    }

    @Test
    public void wrongPayPasswordKeepsTheLogin() throws Exception {
        String mobile = newMobile();
        registerMember(mobile, "", "", "abc12345", "135790");
        login(mobile, "abc12345");
        MobileVerifyActivity_ verify = verifyWithCode(mobile, "135799");
        dialog(verify, "支付密码错误");
        assertNotNull(app().getPersonMember());
        assertFalse(verify.isFinishing());
    }
}
