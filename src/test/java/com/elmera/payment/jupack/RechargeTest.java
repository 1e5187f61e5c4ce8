/*
 * Tests recharging the account from a bound card. rechargeScreen logs in a new member and binds
 * two cards. It then goes from the account tab through the card list, which must show one of them,
 * to the amount screen. The main test follows the bank page's next address back into the app and
 * checks the balance and the trade record; the other two check that amounts below 1.00 never reach
 * the bank page.
 */
package com.elmera.payment.jupack;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.elmera.payment.jupack.activity.AccountRechargeActivity_;
import com.elmera.payment.jupack.activity.BankCardActivity_;
import com.elmera.payment.jupack.activity.PAPayActivity_;
import com.elmera.payment.jupack.activity.UserAssetActivity_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Recharge from a debit card through the bank's page. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends MoneyScreens {

    AccountRechargeActivity_ rechargeScreen() throws Exception {
        member("周八");
        card(19);
        card(16);
        // Recharge starts from the account tab's recharge row, which first asks for a card.
        accountTab().findViewById(R.id.relRecharge).performClick();
        BankCardActivity_ cards = next(BankCardActivity_.class).get();
        ListView rows = cards.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter().getCount() > 0);
        // Of the two cards bound above, exactly one may be offered.
        assertEquals("debit cards only", 1, rows.getAdapter().getCount());
        clickItem(rows, 0);
        return next(AccountRechargeActivity_.class).get();
    }

    @Test
    public void rechargesThroughTheBankPage() throws Exception {
        AccountRechargeActivity_ recharge = rechargeScreen();
        type(recharge.getWindow().getDecorView(), R.id.etRechargeAmt, "50.5");
        recharge.findViewById(R.id.btNext).performClick();
        Intent page = started(PAPayActivity_.class);
        PAPayActivity_ pay = org.robolectric.Robolectric.buildActivity(PAPayActivity_.class, page).setup().get();
        WebView web = pay.findViewById(R.id.webView);
        // next holds the address that browse returns for the url and data the pay screen was
        // started with.
        String next = browse(page.getStringExtra("url"), page.getStringExtra("data"));
        // The pay screen's WebViewClient must claim that address itself instead of letting the web
        // view load it, and that leads on to the asset screen.
        assertEquals(true, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
        UserAssetActivity_ asset = next(UserAssetActivity_.class).get();
        // The 50.5 typed must show as 50.50元 once the balance is loaded.
        waitFor(() -> text(asset, R.id.tvAmount).equals("50.50元"));
        JSONObject trade = post("/trade/tradeBill.do", service().tradeQuery(0, 10)).getJSONObject("returnObject")
                .getJSONArray("rows").getJSONObject(0);
        assertEquals("RECHARGE", trade.getString("orderType"));
        // The trade stores hundredths, so 50.5 yuan is 5050.
        assertEquals(5050, trade.getLong("amt"));
    }

    @Test
    public void refusesAnAmountUnderTheMinimum() throws Exception {
        AccountRechargeActivity_ recharge = rechargeScreen();
        type(recharge.getWindow().getDecorView(), R.id.etRechargeAmt, "0.99");
        recharge.findViewById(R.id.btNext).performClick();
        // 0.99 is below the 1.00 minimum, so a toast refuses it and no pay page starts.
        assertEquals("充值金额不能小于1.00元", ShadowToast.getTextOfLatestToast());
        assertFalse(wasStarted(PAPayActivity_.class));
        // The balance stays at 0.00.
        assertEquals("0.00", balance(null));
    }

    @Test
    public void refusesALoneDecimalPoint() throws Exception {
        AccountRechargeActivity_ recharge = rechargeScreen();
        // A lone decimal point gets the same minimum toast as an amount that is too small.
        type(recharge.getWindow().getDecorView(), R.id.etRechargeAmt, ".");
        recharge.findViewById(R.id.btNext).performClick();
        assertEquals("充值金额不能小于1.00元", ShadowToast.getTextOfLatestToast());
        assertFalse(wasStarted(PAPayActivity_.class));
    }
}
