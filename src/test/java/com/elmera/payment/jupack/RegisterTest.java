/*
 * Walks registration under Robolectric through the three guide screens to gesture setup, using
 * helpers from AccountScreens and the server's record of the SMS code sent to each mobile. stepOne
 * is shared: it fills mobile, login password and the sent code and ticks the terms, leaving Next
 * to the caller. Each test takes a fresh mobile from newMobile so that registrations do not
 * collide. Checks read both the screens and what the app stored: member, password and lock
 * pattern.
 */
package com.elmera.payment.jupack;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.elmera.payment.jupack.activity.GestureSetupActivity_;
import com.elmera.payment.jupack.activity.LoginActivity_;
import com.elmera.payment.jupack.activity.MainActivity_;
import com.elmera.payment.jupack.activity.RegisterGuide01Activity_;
import com.elmera.payment.jupack.activity.RegisterGuide02Activity_;
import com.elmera.payment.jupack.activity.RegisterGuide03Activity_;
import com.elmera.payment.jupack.activity.WapActivity_;
import com.elmera.payment.jupack.common.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: register in three steps from the first run, log in, set the gesture; the terms page; the steps' rules. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountScreens {

    /** Step 1 with a code sent to the mobile; returns the screen ready for Next. */
    static RegisterGuide01Activity_ stepOne(Activity from, String mobile) throws Exception {
        RegisterGuide01Activity_ step1 = next(from, RegisterGuide01Activity_.class);
        type(step1, R.id.etMobile, mobile);
        type(step1, R.id.etPassword, "abc12345");
        typeSentCode(step1, mobile);
        // Every field is filled here, so a disabled Next shows that the terms box alone holds it
        // back.
        assertFalse("Next waits for the terms", step1.findViewById(R.id.btNext).isEnabled());
        click(step1, R.id.cbServiceTerms);
        return step1;
    }

    @Test
    public void registersInThreeStepsThenSetsTheGesture() throws Exception {
        String mobile = newMobile();
        RegisterGuide01Activity_ step1 = stepOne(open(MainActivity_.class), mobile);
        click(step1, R.id.btNext);
        RegisterGuide02Activity_ step2 = next(step1, RegisterGuide02Activity_.class);
        type(step2, R.id.pay_pswd, "135790");
        type(step2, R.id.re_pay_pswd, "135790");
        click(step2, R.id.btNext);
        RegisterGuide03Activity_ step3 = next(step2, RegisterGuide03Activity_.class);
        type(step3, R.id.memberName, "王五");
        type(step3, R.id.cardNo, "110101199001011234");
        click(step3, R.id.btNext);
        GestureSetupActivity_ gesture = next(step3, GestureSetupActivity_.class);
        // After step three the member is logged in with the real-name check passed, and the login
        // password is saved both locally and on the server.
        assertEquals(mobile, app().getPersonMember().mobile);
        assertTrue(app().getPersonMember().nameAuthentication);
        assertEquals("abc12345", SharedPreferencesUtil.getPwd(app()));
        assertTrue(loginPasswordIs(mobile, "abc12345"));

        draw(gesture, "1478");
        // The same pattern is drawn twice, the second time to confirm it, before the success
        // dialog appears.
        draw(gesture, "1478");
        confirm(dialog(gesture, "设置成功"));
        assertEquals("1478", lockPattern());
        next(gesture, MainActivity_.class);
    }

    @Test
    public void termsLinkOpensTheTermsPage() throws Exception {
        Activity step1 = next(open(MainActivity_.class), RegisterGuide01Activity_.class);
        click(step1, R.id.tvServiceTerms);
        WapActivity_ terms = next(step1, WapActivity_.class);
        String url = terms.getString(R.string.url_service_terms);
        assertEquals(url, shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        // The asset file is named by the URL's last path segment; the "\A" delimiter makes Scanner
        // return the whole stream as one token.
        String page = new Scanner(terms.getAssets().open(url.substring(url.lastIndexOf('/') + 1)), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("服务条款"));
    }

    @Test
    public void pageScreenLoadsTheAddressItIsGiven() throws Exception {
        String faq = app().getString(R.string.url_service_FAQ);
        WapActivity_ page = Robolectric.buildActivity(WapActivity_.class, new Intent(app(), WapActivity_.class)
                .putExtra("comeFrom", "常见问题").putExtra("targetUrl", faq)).setup().get();
        // The page screen loads whatever address the "targetUrl" extra carries.
        assertEquals(faq, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void registeredNumberGetsNoCode() throws Exception {
        String mobile = newMobile();
        // The number is registered on the server first, and its current code is kept to compare
        // against later.
        registerMember(mobile, "", "", "abc12345", "135790");
        String code = server.smsCode(mobile);
        LoginActivity_ login = open(LoginActivity_.class);
        click(login, R.id.txRegister);
        RegisterGuide01Activity_ step1 = next(login, RegisterGuide01Activity_.class);
        type(step1, R.id.etMobile, mobile);
        click(step1, R.id.btSendSms);
        dialog(step1, "该手机已经注册过了");
        // An unchanged code shows that no new SMS code was issued for the registered number.
        assertEquals(code, server.smsCode(mobile));
    }

    @Test
    public void wrongCodeStaysOnStepOne() throws Exception {
        String mobile = newMobile();
        RegisterGuide01Activity_ step1 = stepOne(open(MainActivity_.class), mobile);
        // The code typed is chosen to differ from the one sent: "111111" if the sent code is
        // "000000", otherwise "000000".
        type(step1, R.id.etSmsCode, server.smsCode(mobile).equals("000000") ? "111111" : "000000");
        click(step1, R.id.btNext);
        dialog(step1, "验证码错误");
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    @Test
    public void payPasswordsThatDoNotMatchAreTypedAgain() throws Exception {
        String mobile = newMobile();
        RegisterGuide01Activity_ step1 = stepOne(open(MainActivity_.class), mobile);
        click(step1, R.id.btNext);
        RegisterGuide02Activity_ step2 = next(step1, RegisterGuide02Activity_.class);
        type(step2, R.id.pay_pswd, "135790");
        type(step2, R.id.re_pay_pswd, "135791");
        click(step2, R.id.btNext);
        dialog(step2, "两次输入的密码不一致");
        // On a mismatch the first field is cleared and Next disabled, so both passwords must be
        // typed again before step three.
        assertEquals("", ((EditText) step2.findViewById(R.id.pay_pswd)).getText().toString());
        assertFalse(step2.findViewById(R.id.btNext).isEnabled());
        assertNull(shadowOf(step2).getNextStartedActivity());
    }
}
