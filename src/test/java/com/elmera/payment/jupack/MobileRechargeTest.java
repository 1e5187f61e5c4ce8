/*
 * Tops up a mobile number from the home menu and pays from the balance. Each test registers and
 * logs in a member and funds the balance through a bound card. It then opens the top-up screen
 * once the operator of the member's number shows, picks an option, and checks the price and the
 * cashier popup. Where the top-up is paid, it also checks the balance and the server's record. The
 * last test ends the server session first and checks that the loading dialog closes after the
 * refusal.
 */
package com.elmera.payment.jupack;

import android.app.Dialog;
import android.widget.GridView;

import com.elmera.payment.jupack.activity.MobileRechargeActivity_;
import com.elmera.payment.jupack.activity.TransferResultActivity_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Mobile top-up from the home menu, paid from the balance through the cashier. */
@RunWith(RobolectricTestRunner.class)
public class MobileRechargeTest extends MoneyScreens {

    @Test
    public void topsUpTheOwnMobile() throws Exception {
        String mobile = member("蒋五");
        fund("100");
        MobileRechargeActivity_ screen = topUpScreen().get();
        GridView options = screen.findViewById(R.id.gridView);
        // Eight options are offered, and the first is selected at the start, priced at 9.95.
        assertEquals(8, options.getAdapter().getCount());
        assertEquals("9.95元", text(screen, R.id.tvDiscountPrice));
        // Option 1 is the 20-yuan top-up, priced at 19.90.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        assertEquals("19.90元", text(screen, R.id.tvDiscountPrice));
        screen.findViewById(R.id.btOpenCashier).performClick();
        waitFor(() -> popup() != null);
        assertEquals("话费充值20.00元|19.90|账户余额|",
                texts(popup(), R.id.tv_order_info, R.id.tv_pay_amount, R.id.tv_pay_way));
        popup().findViewById(R.id.btNext).performClick();
        waitFor(() -> dialogView(R.id.editText) != null);
        payPassword(PAY_PWD);
        assertEquals("话费充值成功", text(next(TransferResultActivity_.class).get(), R.id.tv_trensfer_result));
        // 100 funded minus the 19.90 paid leaves 80.10.
        assertEquals("80.10", balance(null));
        // rechargedAmount counts the 20.00 face value in cents, 2000, not the 19.90 paid.
        assertEquals(2000, post("/mobileFee/rechargeOptions.do", service().rechargeOptions(mobile))
                .getJSONObject("returnObject").getLong("rechargedAmount"));
    }

    @Test
    public void anotherNumberIsChargedTheOptionShown() throws Exception {
        member("沈六");
        fund("100");
        MobileRechargeActivity_ screen = topUpScreen().get();
        GridView options = screen.findViewById(R.id.gridView);
        options.performItemClick(options.getAdapter().getView(3, null, options), 3, 3);
        assertEquals("49.75元", text(screen, R.id.tvDiscountPrice));
        type(screen.getWindow().getDecorView(), R.id.etMobileNo, "13012345678");
        // The other operator's number changes the prices, and the choice falls back to the 10-yuan
        // option at 9.90. The cashier then charges that option instead of option 3, picked before.
        waitFor(() -> text(screen, R.id.tvMobileOperators).equals("中国联通"));
        assertEquals("9.90元", text(screen, R.id.tvDiscountPrice));
        screen.findViewById(R.id.btOpenCashier).performClick();
        waitFor(() -> popup() != null);
        assertEquals("话费充值10.00元|9.90|", texts(popup(), R.id.tv_order_info, R.id.tv_pay_amount));
    }

    @Test
    public void aRefusedFirstRequestStopsTheSpinner() throws Exception {
        member("韩七");
        post("/logout.do", new JSONObject());   // the session ends on the server
        // Dialogs already shown are counted, so the one at this index is the first dialog the new
        // screen shows.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MobileRechargeActivity_.class).setup();
        Dialog loading = ShadowDialog.getShownDialogs().get(shown);   // shown as the screen starts
        waitFor(() -> dialog().contains("登录超时"));
        assertFalse(loading.isShowing());
    }
}
