/*
 * Runs transfers between members registered on the test server through the transfer screens, the
 * cashier popup and the pay-password dialog, and checks both balances afterwards. The tests cover
 * a paid transfer and the recent-payee list it fills, and the amount and payee checks made before
 * the cashier opens. They also cover a wrong pay password, the no-password limit, and a lookup
 * that fails once the session ends. The last ones cover the payee list's threads and the scanned
 * to-him screen. payee, member, fund and balance come from the shared base.
 */
package com.elmera.payment.jupack;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elmera.payment.jupack.activity.TradeRecordActivity_;
import com.elmera.payment.jupack.activity.Transfer2HimActivity_;
import com.elmera.payment.jupack.activity.TransferAccountActivity_;
import com.elmera.payment.jupack.activity.TransferActivity_;
import com.elmera.payment.jupack.activity.TransferResultActivity_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Transfer to another wallet user through the cashier and the pay-password dialog. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest extends MoneyScreens {

    @Test
    public void transfersToAWalletUser() throws Exception {
        String payee = payee("王五");
        member("赵六");
        fund("100");
        TransferAccountActivity_ screen = transferScreen();
        View root = screen.getWindow().getDecorView();
        // The cashier button is then enabled by the payee lookup finishing, not by typing the
        // amount.
        type(root, R.id.etPayAmount, "12.5");   // the amount before the payee's mobile
        type(root, R.id.etReceiverMobile, payee);
        waitFor(() -> text(screen, R.id.txReceiverName).equals("王五"));
        assertTrue(screen.findViewById(R.id.btOpenCashier).isEnabled());
        type(root, R.id.etLeaveMsg, "饭钱");
        payBalance(screen, "12.5");
        // The popup shows the order name, the amount padded to two decimals and the balance as the
        // way to pay.
        assertEquals("转账|12.50|账户余额|", texts(popup(), R.id.tv_order_info, R.id.tv_pay_amount, R.id.tv_pay_way));
        payPassword(PAY_PWD);
        TransferResultActivity_ result = next(TransferResultActivity_.class).get();
        assertEquals("转账成功", text(result, R.id.tv_trensfer_result));
        // 100 minus 12.50 leaves 87.50 for the payer, and the payee holds exactly the 12.50.
        assertEquals("87.50", balance(null));
        assertEquals("12.50", balance(payee));
        result.findViewById(R.id.next).performClick();
        started(TradeRecordActivity_.class);
        accountTab().findViewById(R.id.relTransfer).performClick();
        // The recent-payee list now holds the one just paid.
        ListView recent = next(TransferActivity_.class).get().findViewById(R.id.listView);
        waitFor(() -> recent.getAdapter().getCount() == 1);
        clickItem(recent, 0);
        TransferAccountActivity_ again = next(TransferAccountActivity_.class).get();
        waitFor(() -> text(again, R.id.txReceiverName).equals("王五"));
        // The mobile field shows spaces, so they are stripped before comparing; the field is
        // locked for a chosen payee.
        assertEquals(payee, text(again, R.id.etReceiverMobile).replace(" ", ""));
        assertFalse(again.findViewById(R.id.etReceiverMobile).isEnabled());
    }

    @Test
    public void screenRefusesBadTransfers() throws Exception {
        String payee = payee("吴九");
        String own = member("郑十");
        fund("25000");
        TransferAccountActivity_ screen = transferScreen(payee, "吴九");
        View root = screen.getWindow().getDecorView();
        type(root, R.id.etPayAmount, "1.239");
        // The field keeps at most two decimals, so 1.239 becomes 1.23.
        assertEquals("1.23", text(screen, R.id.etPayAmount));
        // 25000.01 is over both the 25000 balance and the limit that 20000.01 crosses, yet it gets
        // the balance message, so the balance is checked first.
        String[][] cases = {{"", "请输入付款金额"}, {"25000.01", "您的余额不足"}, {"20000.01", "您的转账金额超出系统上限"}};
        for (String[] c : cases) {
            type(root, R.id.etPayAmount, c[0]);
            screen.findViewById(R.id.btOpenCashier).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Paying one's own mobile is refused once the lookup has named the member.
        type(root, R.id.etReceiverMobile, own);
        waitFor(() -> text(screen, R.id.txReceiverName).equals("郑十"));
        type(root, R.id.etPayAmount, "1");
        screen.findViewById(R.id.btOpenCashier).performClick();
        assertEquals("不能给自己转账噢", ShadowToast.getTextOfLatestToast());
        type(root, R.id.etReceiverMobile, newMobile());
        // A mobile nobody registered brings a dialog, the cashier stays shut and no money moves.
        waitFor(() -> dialog().contains("不存在的账户"));
        assertFalse(screen.findViewById(R.id.btOpenCashier).isEnabled());
        assertNull(popup());
        assertEquals("25000.00", balance(null));
    }

    @Test
    public void wrongPayPasswordMovesNothing() throws Exception {
        String payee = payee("冯一");
        member("陈二");
        fund("100");
        payBalance(transferScreen(payee, "冯一"), "30");
        // 000000 is not PAY_PWD, so the server refuses and nothing is paid.
        payPassword("000000");
        waitFor(() -> dialog().contains("支付密码错误"));
        assertFalse(wasStarted(TransferResultActivity_.class));
        assertEquals("100.00", balance(null));
        assertEquals("0.00", balance(payee));
    }

    @Test
    public void noPasswordUnderTheMemberLimit() throws Exception {
        String payee = payee("褚三");
        String own = member("卫四");
        fund("100");
        // The member's no-password limit is set to 50 on the server; logging in again makes the
        // app read the new setting.
        post("/member/updateNoPwdLimit.do", service().updateNoPwdLimit(true, "50"));
        login(own, PWD);
        payBalance(transferScreen(payee, "褚三"), "60");
        // 60 is over the limit, so the password field shows; the dialog is dismissed to try again.
        assertEquals(View.VISIBLE, dialogView(R.id.etPayPwd).getVisibility());
        dialogView(R.id.imgdismiss).performClick();
        payBalance(transferScreen(payee, "褚三"), "50");
        // 50 equals the limit and needs no password, so the limit is inclusive.
        assertEquals(View.GONE, dialogView(R.id.etPayPwd).getVisibility());
        assertEquals(View.VISIBLE, dialogView(R.id.txNoPwdNote).getVisibility());
        dialogView(R.id.btNext).performClick();
        assertEquals("转账成功", text(next(TransferResultActivity_.class).get(), R.id.tv_trensfer_result));
        assertEquals("50.00", balance(payee));
    }

    @Test
    public void aNumberWhoseLookupFailsKeepsTheCashierShut() throws Exception {
        String payee = payee("秦五");
        member("尤六");
        fund("100");
        TransferAccountActivity_ screen = transferScreen(payee, "秦五");
        post("/logout.do", new JSONObject());   // the session ends on the server
        type(screen.getWindow().getDecorView(), R.id.etReceiverMobile, payee("许七"));
        // The next payee lookup then fails, and the screen shows the server's login-timeout
        // message.
        waitFor(() -> dialog().contains("登录超时"));
        assertFalse(screen.findViewById(R.id.btOpenCashier).isEnabled());
    }

    @Test
    public void leavingTheTransferScreenEndsItsThreads() throws Exception {
        member("何八");
        View relTransfer = accountTab().findViewById(R.id.relTransfer);
        Set<Thread> pool = new HashSet<>();
        // Threads alive before the click are remembered, so only threads started afterwards are
        // counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        relTransfer.performClick();
        ActivityController<TransferActivity_> transfer = next(TransferActivity_.class);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // pool- is the prefix the default executor thread factory gives its threads.
            if (!before.contains(t) && t.getName().startsWith("pool-")) pool.add(t);
        }
        assertFalse("the screen reads its payees on a thread of its own", pool.isEmpty());
        transfer.pause().stop().destroy();
        // Destroying the screen must end every one of those pool threads.
        waitFor(() -> pool.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void aLoneDecimalPointToHimAsksForTheAmount() throws Exception {
        String payee = payee("吕九");
        member("施十");
        // The intent carries what a scanned code supplies: where it came from, the payee's mobile
        // and a masked name.
        Intent scanned = new Intent(app(), Transfer2HimActivity_.class).putExtra("comeFrom", "internaltransfer2")
                .putExtra("receiverMobile", payee).putExtra("receiverName", "*九");
        Transfer2HimActivity_ screen = Robolectric.buildActivity(Transfer2HimActivity_.class, scanned).setup().get();
        settle();
        // A lone decimal point counts as no amount, so the screen asks for one and no cashier
        // opens.
        type(screen.getWindow().getDecorView(), R.id.etPayAmt, ".");
        screen.findViewById(R.id.btOpenCashier).performClick();
        assertEquals("请输入付款金额", ShadowToast.getTextOfLatestToast());
        assertNull(popup());
    }
}
