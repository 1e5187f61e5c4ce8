/*
 * Robolectric tests drive the account tab's asset and bank-card screens against the backend
 * reached through post() and service(), using helpers inherited from MoneyScreens. Most tests
 * create a member, sometimes fund it or bind cards through the service, and then click through
 * activities. Here next() returns the controller of the activity just started, and waitFor polls
 * until background loads show in views or dialogs. The card list controller is kept and paused
 * then resumed so that it reloads after a change. Of the two tests that skip the backend, one
 * fills an adapter by hand and the other holds every AsyncTask so the bank list never arrives.
 */
package com.elmera.payment.jupack;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmera.payment.jupack.activity.AccountWithdrawActivity_;
import com.elmera.payment.jupack.activity.BankCardActivity_;
import com.elmera.payment.jupack.activity.BankCardAdditionActivity_;
import com.elmera.payment.jupack.activity.BankCardDetailActivity_;
import com.elmera.payment.jupack.activity.MainActivity_;
import com.elmera.payment.jupack.activity.UserAssetActivity_;
import com.elmera.payment.jupack.adapter.WalletCardAdapter;
import com.elmera.payment.jupack.entity.WalletCardInfo;
import com.elmera.payment.jupack.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My assets and bank cards, from the account tab. */
@RunWith(RobolectricTestRunner.class)
public class AssetTest extends MoneyScreens {

    @Test
    public void accountTabShowsBalanceAndCards() throws Exception {
        member("张三");
        fund("12.34");
        MainActivity_ main = accountTab();
        // The amount comes from a background request, so the text is polled rather than asserted
        // at once; 12.34 appears as ￥12.34 on the tab and as 12.34元 on the asset screen.
        waitFor(() -> text(main, R.id.tvAccountAmount).equals("￥12.34"));
        assertEquals("1 张", text(main, R.id.tvBankCardNum));
        // Clicking the asset row starts UserAssetActivity_, and next() hands back its controller
        // so the started screen can be inspected.
        main.findViewById(R.id.relUserAsset).performClick();
        UserAssetActivity_ asset = next(UserAssetActivity_.class).get();
        waitFor(() -> text(asset, R.id.tvAmount).equals("12.34元"));
    }

    @Test
    public void bindsAndUnbindsACard() throws Exception {
        member("李四");
        accountTab().findViewById(R.id.relBankCard).performClick();
        // The list controller is kept because pausing and resuming it later is what makes the list
        // fetch its cards again after the add and after the delete.
        ActivityController<BankCardActivity_> list = next(BankCardActivity_.class);
        list.get().findViewById(R.id.btAddition).performClick();
        BankCardAdditionActivity_ add = next(BankCardAdditionActivity_.class).get();
        // The addition screen shows a default bank name once the supported banks have loaded, so
        // the name is polled before the wheel is opened.
        waitFor(() -> text(add, R.id.bandName).equals("工商银行"));
        add.findViewById(R.id.linearlayoutSelectBank).performClick();
        WheelView wheel = add.findViewById(R.id.wheelView);
        // Idling 100 ms lets the wheel lay out its rows, so the row height read next is a real
        // height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The wheel's first child holds the rows; scrolling by two row heights puts the third
        // entry under the selection, which the assertion expects to be a different bank from the
        // default.
        int row = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
        wheel.scrollTo(0, row * 2);
        // A bare ACTION_UP ends the fake drag, and the 300 ms idle lets the wheel settle before
        // the chosen name is read.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("中国银行", text(add, R.id.bandName));
        add.findViewById(R.id.select_OK).performClick();
        // The 19-digit number ends in 0123, the tail the list row shows after binding.
        type(add.getWindow().getDecorView(), R.id.etCardNo, "6217001234567890123");
        add.findViewById(R.id.btNext).performClick();
        BankCardDetailActivity_ detail = next(BankCardDetailActivity_.class).get();
        detail.findViewById(R.id.btNext).performClick();
        // The detail screen's Next binds the card, and the result arrives as a dialog that is
        // polled by its text.
        waitFor(() -> dialog().contains("添加成功"));

        // After the reload the row is built through the adapter's getView, so its text and icon
        // are checked without depending on list layout.
        list.pause().resume();
        ListView rows = list.get().findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        View row0 = rows.getAdapter().getView(0, null, rows);
        assertEquals("中国银行储蓄卡 尾号0123", ((TextView) row0.findViewById(R.id.tvBankName)).getText().toString());
        // The icon is matched by the drawable resource it was created from, which ties the bank
        // picked on the wheel to its own logo.
        assertEquals(R.drawable.boc, shadowOf(row0.findViewById(R.id.ivIcon).getBackground()).getCreatedFromResId());

        // Clicking the bound card opens the detail screen again, this time in delete mode, as its
        // button label shows.
        clickItem(rows, 0);
        BankCardDetailActivity_ delete = next(BankCardDetailActivity_.class).get();
        assertEquals("删除", text(delete, R.id.btNext));
        delete.findViewById(R.id.btNext).performClick();
        waitFor(() -> dialog().contains("删除成功"));
        list.pause().resume();
        // After the delete, the reloaded list has to come back empty.
        waitFor(() -> rows.getAdapter().getCount() == 0);
    }

    @Test
    public void withdrawalUnderTheNoPasswordLimitChecksTheTypedPassword() throws Exception {
        String mobile = member("周八");
        fund("50");
        // A no-password limit of 100 is set through the service, so the 20 withdrawn later is
        // below it; the member then logs in again with the mobile that member() returned.
        post("/member/updateNoPwdLimit.do", service().updateNoPwdLimit(true, "100"));
        login(mobile, PWD);
        // The card list opened with comeFrom=withdraw turns a row click into starting the
        // withdrawal screen for that card.
        Intent cards = new Intent(app(), BankCardActivity_.class).putExtra("comeFrom", "withdraw");
        ListView rows = Robolectric.buildActivity(BankCardActivity_.class, cards).setup().get().findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        clickItem(rows, 0);
        AccountWithdrawActivity_ withdraw = next(AccountWithdrawActivity_.class).get();
        type(withdraw.getWindow().getDecorView(), R.id.etWithdrawAmount, "20");
        withdraw.findViewById(R.id.btNext).performClick();
        // Even under the limit the withdrawal asks for the pay password, so the test waits for the
        // dialog's field; a wrong password has to be refused and the balance must stay at 50.00.
        waitFor(() -> dialogView(R.id.editText) != null);
        payPassword("246802");
        waitFor(() -> dialog().contains("支付密码错误"));
        assertEquals("50.00", balance(null));
    }

    @Test
    public void refusesACardOverTheLimit() throws Exception {
        member("孙七");
        // Five cards are bound through the service before the screen opens, so the bind made
        // through the screen is the sixth.
        for (int i = 0; i < 5; i++) card(19);
        accountTab().findViewById(R.id.relBankCard).performClick();
        next(BankCardActivity_.class).get().findViewById(R.id.btAddition).performClick();
        BankCardAdditionActivity_ add = next(BankCardAdditionActivity_.class).get();
        waitFor(() -> text(add, R.id.bandName).length() > 0);
        type(add.getWindow().getDecorView(), R.id.etCardNo, "6217009999999999999");
        add.findViewById(R.id.btNext).performClick();
        next(BankCardDetailActivity_.class).get().findViewById(R.id.btNext).performClick();
        // The sixth bind is refused with a dialog naming the five-card limit, and the service
        // still lists exactly five cards.
        waitFor(() -> dialog().contains("最多绑定 5 张银行卡"));
        assertEquals(5, post("/member/bankCardList.do", new JSONObject()).getJSONArray("returnObject").length());
    }

    @Test
    public void walletCardRowShowsTheLossMarkOnlyForALostCard() {
        // The lost card's row is built first and then handed back as convertView for the kept
        // card, so the test checks that a recycled row drops the loss mark.
        WalletCardInfo lost = new WalletCardInfo(), kept = new WalletCardInfo();
        lost.cardNo = "6222000011112222";
        lost.lossFlag = true;
        kept.cardNo = "6222000033334444";
        WalletCardAdapter rows = new WalletCardAdapter(app());
        rows.setData(Arrays.asList(lost, kept));
        ListView list = new ListView(app());
        View row = rows.getView(1, rows.getView(0, null, list), list);
        // Card numbers are shown in groups of four digits separated by spaces.
        assertEquals("6222 0000 3333 4444", ((TextView) row.findViewById(R.id.tvDescribe)).getText().toString());
        assertNull(((ImageView) row.findViewById(R.id.ivLossFlag)).getDrawable());
    }

    @Test
    public void nextBeforeTheBanksHaveComeAsksForABank() throws Exception {
        member("吴九");
        accountTab().findViewById(R.id.relBankCard).performClick();
        next(BankCardActivity_.class).get().findViewById(R.id.btAddition).performClick();
        List<Runnable> held = new ArrayList<>();
        // Runnables are only collected in held and never run, so every AsyncTask started from here
        // on stays pending and the screen opens with no bank chosen.
        ShadowPausedAsyncTask.overrideExecutor(held::add);   // the supported banks have not come yet
        BankCardAdditionActivity_ add = next(BankCardAdditionActivity_.class).get();
        type(add.getWindow().getDecorView(), R.id.etCardNo, "6217001234567890");
        add.findViewById(R.id.btNext).performClick();
        // Next stops at a toast asking for a bank, and the detail screen must not have been
        // started.
        assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
        assertFalse(wasStarted(BankCardDetailActivity_.class));
    }
}
