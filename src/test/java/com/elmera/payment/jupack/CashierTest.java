/*
 * Robolectric tests drive the cashier popup that opens over a transfer or top-up screen, paying by
 * a bound card through the bank's web page, with helpers from MoneyScreens. payByCard picks a card
 * in the pay-way popup and pays, then replays the bank page's request through browse() and feeds
 * the resulting address to the pay screen's WebViewClient, which should go back to the main
 * screen. lastTradeCard then reads the newest bill to check which card paid. The last test checks
 * that a CashierInfo parsed from JSON survives a round trip through SerializableUtil.
 */
package com.elmera.payment.jupack;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmera.payment.jupack.activity.BankCardAdditionActivity_;
import com.elmera.payment.jupack.activity.BankCardDetailActivity_;
import com.elmera.payment.jupack.activity.MainActivity_;
import com.elmera.payment.jupack.activity.MobileRechargeActivity_;
import com.elmera.payment.jupack.activity.PayActivity_;
import com.elmera.payment.jupack.common.net.child.newpay.CashierInfo;
import com.elmera.payment.jupack.common.util.SerializableUtil;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The cashier's pay-way popup: paying by a picked card through the bank's page, adding a card from it. */
@RunWith(RobolectricTestRunner.class)
public class CashierTest extends MoneyScreens {

    /** Opens the pay-way popup from the cashier, picks the card at the position and pays; returns its last four. */
    static String payByCard(View cashier, int position) throws Exception {
        cashier.findViewById(R.id.rl_pay_way).performClick();
        // The card's tail is read from the row's own view, so the caller only needs a position,
        // and the cashier's pay-way label is then checked to name that same card.
        ListView cards = popup().findViewById(R.id.listView);
        // A row shows its tail as 尾号：0555, and removing that prefix leaves 0555.
        String last = ((TextView) cards.getAdapter().getView(position, null, cards).findViewById(R.id.tvCardDescription))
                .getText().toString().replace("尾号：", "");
        clickItem(cards, position);
        assertEquals("工商银行储蓄卡 (尾号：" + last + ")", ((TextView) cashier.findViewById(R.id.tv_pay_way)).getText().toString());
        cashier.findViewById(R.id.btNext).performClick();
        // started() gives the Intent that launched the pay screen; its url and data extras carry
        // the bank request, which browse() follows to the address the page would load next.
        Intent page = started(PayActivity_.class);
        WebView web = Robolectric.buildActivity(PayActivity_.class, page).setup().get().findViewById(R.id.webView);
        String next = browse(page.getStringExtra("url"), page.getStringExtra("data"));
        // Passing that address to the page's WebViewClient plays the bank's redirect, and the
        // client should then start the main screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
        started(MainActivity_.class);
        return last;
    }

    static String lastTradeCard() throws Exception {
        // Only row 0 of the returned bill rows is read, and it is taken as the latest trade.
        JSONObject row = post("/trade/tradeBill.do", service().tradeQuery(0, 1)).getJSONObject("returnObject")
                .getJSONArray("rows").getJSONObject(0);
        return row.getString("memberCardName");
    }

    @Test
    public void paysByThePickedCard() throws Exception {
        String payee = payee("韩六");
        member("杨七");
        fund("100");
        card(19);
        payBalance(transferScreen(payee, "韩六"), "10");
        View cashier = popup();
        // The balance-payment dialog is closed so that a card can be chosen instead; paying by
        // card 1 leaves the payer's 100.00 untouched while the payee receives 10.00.
        dialogView(R.id.imgdismiss).performClick();
        String last = payByCard(cashier, 1);
        assertEquals("工商银行尾号 " + last, lastTradeCard());
        assertEquals("100.00", balance(null));
        assertEquals("10.00", balance(payee));
    }

    @Test
    public void shortBalanceThenAddsACardAndPaysByIt() throws Exception {
        member("朱八");
        ActivityController<MobileRechargeActivity_> screen = topUpScreen();
        screen.get().findViewById(R.id.btOpenCashier).performClick();
        waitFor(() -> popup() != null);
        View cashier = popup();
        // With no balance, the cashier labels the pay way as insufficient balance, and Next
        // repeats this in a dialog.
        assertEquals("余额不足，请选择其他支付方式", ((TextView) cashier.findViewById(R.id.tv_pay_way)).getText().toString());
        cashier.findViewById(R.id.btNext).performClick();
        waitFor(() -> dialog().contains("余额不足，请选择其他支付方式"));
        dialogView(R.id.tvConfirm).performClick();

        cashier.findViewById(R.id.rl_pay_way).performClick();
        View payWay = popup();
        // With no card bound, the pay-way popup shows its add-card row.
        assertEquals(View.VISIBLE, payWay.findViewById(R.id.rl_no_bankcard).getVisibility());
        payWay.findViewById(R.id.add_bankcard).performClick();
        // The top-up screen is paused while the card is added, and its later resume brings the
        // cashier back with the new card.
        screen.pause();
        BankCardAdditionActivity_ add = next(BankCardAdditionActivity_.class).get();
        waitFor(() -> text(add, R.id.bandName).length() > 0);
        type(add.getWindow().getDecorView(), R.id.etCardNo, "6222001234567890555");
        add.findViewById(R.id.btNext).performClick();
        next(BankCardDetailActivity_.class).get().findViewById(R.id.btNext).performClick();
        waitFor(() -> dialog().contains("添加成功"));
        dialogView(R.id.tvCancel).performClick();

        screen.resume();
        waitFor(() -> popup() != null);
        cashier = popup();
        cashier.findViewById(R.id.btNext).performClick();
        // On the reopened cashier, Next still shows a bind-card prompt; after it is confirmed,
        // card 0 is the one just added, ending in 0555.
        waitFor(() -> dialog().contains("请先绑定银行卡"));
        dialogView(R.id.tvConfirm).performClick();
        assertEquals("0555", payByCard(cashier, 0));
        assertEquals("工商银行尾号 0555", lastTradeCard());
    }

    @Test
    public void cashierInfoWithItsCardListsCanBePassedOn() {
        // The JSON goes to a CashierInfo, then through obj2Str and back through str2Obj, and
        // finally to JSON again, where it must equal the input exactly, including field order and
        // the empty credit list.
        String json = "{\"tradeInfo\":\"话费充值\",\"debitCardList\":[{\"memberCardId\":\"7\",\"bankName\":\"工商银行\","
                + "\"cardType\":\"DEBIT\",\"lastCardNo\":\"0555\"}],\"creditCardList\":[]}";
        CashierInfo info = new Gson().fromJson(json, CashierInfo.class);
        assertEquals(json, new Gson().toJson(SerializableUtil.str2Obj(SerializableUtil.obj2Str(info))));
    }
}
