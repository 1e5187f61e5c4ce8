/*
 * Drives the red-packet screens end to end under Robolectric. Each test sets up members, balances
 * and batches through helpers such as member, fund, batch and receive that it calls from its base
 * class, then clicks through the activities and checks both the shown text and the server's JSON
 * replies. Amounts go in as decimal strings and come back from account and batch records as whole
 * hundredths, so 1.50 reads as 150. The order of member and switchTo calls decides whose view a
 * later home() shows. Asynchronous work is let finish with settle, waitFor or idleFor before
 * anything is read.
 */
package com.elmera.payment.jupack;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmera.payment.jupack.activity.PacketRecordActivity_;
import com.elmera.payment.jupack.activity.RedPacketActivity_;
import com.elmera.payment.jupack.activity.RedPacketAdditionActivity_;
import com.elmera.payment.jupack.activity.RedPacketDistributionActivity_;
import com.elmera.payment.jupack.activity.RedPacketDistributionDetailActivity_;
import com.elmera.payment.jupack.activity.RedPacketReceiveActivity;
import com.elmera.payment.jupack.activity.RedPacketReceiveDetailActivity_;
import com.elmera.payment.jupack.activity.RedPacketReceiveSuccessActivity_;
import com.elmera.payment.jupack.activity.RedPacketRecordActivity_;
import com.elmera.payment.jupack.activity.RedPacketSettingActivity_;
import com.elmera.payment.jupack.activity.RedPacketWithdrawActivity_;
import com.elmera.payment.jupack.activity.RedPacketWithdrawRecordActivity_;
import com.elmera.payment.jupack.common.util.AESEncryptor;
import com.elmera.payment.jupack.common.util.Rotate3dAnimation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The red-packet jobs, each from the home menu through the app's screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest extends RedPacketScreens {

    @Test
    public void homeShowsTheRedPacketBalanceAndTheRunningBatch() throws Exception {
        // The receiver ends with 1.50 from a batch of two packets of 1.50 each, so the home label
        // starts at 1.50.
        String sender = member("王发");
        fund("10");
        String id = batch("2", "1.50", "恭喜发财");
        String code = code(id);
        member("李收");
        receive(code);
        RedPacketActivity_ home = home();
        assertEquals("可提现红包余额 1.50 元", text(home, R.id.withdrawable));
        // The withdrawal goes straight to the server, not through a screen, so the home label only
        // changes once the refresh button queries again.
        result(post("/redpackets/withdraw.do", service().withdraw()));
        home.findViewById(R.id.ivRefresh).performClick();
        settle();
        assertEquals("可提现红包余额 0.00 元", text(home, R.id.withdrawable));

        // Back as the sender, whose batch is still running, the Distribute button opens the
        // distribution screen with the batch id as the "distributeId" extra.
        switchTo(sender);
        RedPacketActivity_ senderHome = home();
        senderHome.findViewById(R.id.btDistribut).performClick();
        Intent next = shadowOf(senderHome).getNextStartedActivity();
        assertEquals(RedPacketDistributionActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("distributeId"));
    }

    @Test
    public void createsABatchFromTheAdditionScreen() throws Exception {
        member("王发");
        fund("3.30");   // the batch spends exactly the balance
        RedPacketAdditionActivity_ addition = additionScreen();
        ((EditText) addition.findViewById(R.id.etNumber)).setText("3");
        ((EditText) addition.findViewById(R.id.etSingleAmt)).setText("1.10");
        // The total is count times single amount, 3 × 1.10 = 3.30, updated as the fields are typed
        // with no click needed.
        assertEquals("3.30 元", text(addition, R.id.tvTotalAmt));
        settle();
        addition.findViewById(R.id.btNext).performClick();
        // With no blessing typed, Next only shows a prompt dialog and the screen stays.
        dialog(addition, "请输入祝福语！").performClick();
        ((EditText) addition.findViewById(R.id.etMessage)).setText("恭喜发财");
        addition.findViewById(R.id.btNext).performClick();
        // The confirm dialog repeats all three inputs; clicking it creates the batch, opens the
        // distribution screen and finishes the addition screen.
        dialog(addition, "红包数量：3 单个金额：1.10 祝福语：恭喜发财").performClick();
        RedPacketDistributionActivity_ distribution = next(addition, RedPacketDistributionActivity_.class);
        assertTrue(addition.isFinishing());
        JSONObject batch = result(post("/redpackets/myRedPackets.do", service().myRedPackets())).getJSONObject("distribute");
        assertEquals(3, batch.getInt("totalCount"));
        // amt is the single packet amount in hundredths, 1.10 giving 110, not the 3.30 total.
        assertEquals(110, batch.getLong("amt"));
        // The balance of 3.30 less the 3 × 1.10 batch leaves 0.
        assertEquals(0, account().getLong("accountAmount"));
        // The remaining count is loaded after the screen opens, so the label is polled until it
        // shows all 3.
        waitFor(() -> text(distribution, R.id.tvSurplusNum).equals("剩余红包：3个"));
        distribution.findViewById(R.id.ivBack).performClick();
    }

    /** The QR drawn for each new code, the empty code once the batch is over, and no polling after Back. */
    @Test
    public void distributionShowsTheCodeAsQrUntilTheBatchIsOver() throws Exception {
        member("王发");
        fund("10");
        String id = batch("2", "1.00", "新年好");
        RedPacketActivity_ home = home();
        home.findViewById(R.id.btDistribut).performClick();
        RedPacketDistributionActivity_ screen = next(home, RedPacketDistributionActivity_.class);
        // The QR image is set only once the code has loaded; until then the drawable is not a
        // bitmap.
        waitFor(() -> ((ImageView) screen.findViewById(R.id.ivQRCode)).getDrawable() instanceof BitmapDrawable);
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap();
        // The QR holds the "[redpacket]" prefix followed by the AES-encrypted receive code, the
        // same string the scan test feeds in.
        assertEquals("[redpacket]" + AESEncryptor.encryptString(code(id)), read(qr));
        assertTrue(screen.findViewById(R.id.ivRedPacketStatus).getAnimation() instanceof Rotate3dAnimation);
        // The remaining count is hidden until its icon is tapped; 2 of 2 remain because nobody has
        // received yet.
        screen.findViewById(R.id.ivSurplusNum).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvSurplusNum).getVisibility());
        assertEquals("剩余红包：2个", text(screen, R.id.tvSurplusNum));

        // The batch is stopped on the server, not on the screen, so the screen can only find out
        // by polling; waitFor waits for the placeholder image.
        result(post("/redpackets/stopDistribute.do", service().stopDistribute(id)));
        waitFor(() -> imageRes(screen, R.id.ivQRCode) == R.drawable.redpacket_qrcode_none);
        assertEquals("剩余红包：0 个", text(screen, R.id.tvSurplusNum));
        assertEquals(View.GONE, screen.findViewById(R.id.ivRedPacketStatus).getVisibility());
    }

    @Test
    public void aLoneDecimalPointIsNoAmount() throws Exception {
        member("王发");
        RedPacketAdditionActivity_ addition = additionScreen();
        ((EditText) addition.findViewById(R.id.etNumber)).setText("3");
        ((EditText) addition.findViewById(R.id.etSingleAmt)).setText(".");
        assertEquals("0.00 元", text(addition, R.id.tvTotalAmt));
        assertFalse(addition.findViewById(R.id.btNext).isEnabled());
    }

    @Test
    public void hardwareBackStopsThePolling() throws Exception {
        member("王发");
        fund("10");
        String id = batch("2", "1.00", "新年好");
        RedPacketActivity_ home = home();
        home.findViewById(R.id.btDistribut).performClick();
        // The screen is built through a controller from the Intent home started, so its lifecycle
        // can be driven through to destroy.
        ActivityController<RedPacketDistributionActivity_> controller =
                Robolectric.buildActivity(RedPacketDistributionActivity_.class, shadowOf(home).getNextStartedActivity()).setup();
        ImageView qr = controller.get().findViewById(R.id.ivQRCode);
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // Back is pressed and the lifecycle then run down as Android would for a closed screen.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // Stopping the batch makes a still-polling screen swap its QR for the placeholder, as the
        // previous test shows.
        result(post("/redpackets/stopDistribute.do", service().stopDistribute(id)));
        idleFor(2500);
        // assertSame compares the Bitmap object itself, so any redraw after 2500 ms of looper time
        // fails the test.
        assertSame("the closed screen kept polling", shown, ((BitmapDrawable) qr.getDrawable()).getBitmap());
    }

    @Test
    public void receivesAPacketByScanningItsCode() throws Exception {
        member("王发");
        fund("10");
        String code = code(batch("2", "1.50", "恭喜发财"));
        member("李收");
        RedPacketActivity_ home = home();
        // The scanned text takes the same form the distribution screen draws into its QR.
        scan(home, "[redpacket]" + AESEncryptor.encryptString(code));
        RedPacketReceiveActivity receive = next(home, RedPacketReceiveActivity.class);
        // The receive screen claims the packet and finishes itself, then starts the success
        // screen.
        waitFor(receive::isFinishing);
        RedPacketReceiveSuccessActivity_ success = next(receive, RedPacketReceiveSuccessActivity_.class);
        assertEquals("王发 的红包", text(success, R.id.redpacketSender));
        assertEquals("恭喜发财", text(success, R.id.wishes));
        assertEquals("1.50 元", text(success, R.id.distributeAmount));
        // The 1.50 packet lands in the red-packet balance as 150 hundredths.
        assertEquals(150, account().getLong("redPacketAmount"));
    }

    @Test
    public void thanksTheSender() throws Exception {
        member("王发");
        fund("10");
        String code = code(batch("2", "1.50", "恭喜发财"));
        member("李收");
        // receive returns the Intent used to open the success screen directly, skipping the scan.
        RedPacketReceiveSuccessActivity_ success = Robolectric.buildActivity(RedPacketReceiveSuccessActivity_.class, receive(code)).setup().get();
        // The reply area stays hidden until the packet is opened.
        assertEquals(View.GONE, success.findViewById(R.id.relReply).getVisibility());
        success.findViewById(R.id.btOpen).performClick();
        assertEquals(View.VISIBLE, success.findViewById(R.id.relReply).getVisibility());
        success.findViewById(R.id.btReply).performClick();
        waitFor(() -> dialogView(success, R.id.etContent) != null);
        View confirm = dialogView(success, R.id.tvConfirm);
        // An empty message gives a toast and leaves the dialog open, so the same confirm view is
        // clicked again below.
        confirm.performClick();
        assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
        ((EditText) dialogView(success, R.id.etContent)).setText("谢谢\uD83D\uDE00");
        confirm.performClick();
        assertEquals("不支持表情输入", ShadowToast.getTextOfLatestToast());
        ((EditText) dialogView(success, R.id.etContent)).setText("谢谢老板");
        confirm.performClick();
        dialog(success, "答谢成功！").performClick();
        assertTrue(success.isFinishing());
        // Row 0 of the first page of received packets is this one, carrying the thanks as
        // receiveRemark.
        JSONObject row = result(post("/redpackets/receivedList.do", service().findReceivedRedPacket(0, 20))).getJSONArray("rows").getJSONObject(0);
        assertEquals("谢谢老板", row.getString("receiveRemark"));
    }

    @Test
    public void recordsListBothSidesAndOpenTheirDetails() throws Exception {
        String sender = member("王发");
        fund("10");
        String code = code(batch("2", "1.00", "新年好"));
        member("李收");
        receive(code);
        RedPacketActivity_ home = home();
        home.findViewById(R.id.receivedRecord).performClick();
        RedPacketRecordActivity_ received = next(home, RedPacketRecordActivity_.class);
        settle();
        assertEquals("共收到 1 个红包，合计 1.00 元", text(received, R.id.tvTotal));
        ListView list = received.findViewById(R.id.listView);
        // Position 1 is the first data row, because the list has a header view at position 0.
        list.performItemClick(null, 1, 1);
        RedPacketReceiveDetailActivity_ detail = next(received, RedPacketReceiveDetailActivity_.class);
        assertEquals("王发", text(detail, R.id.tvDistributeName));
        assertEquals("1.00元", text(detail, R.id.tvDistributeAmount));
        assertEquals("新年好", text(detail, R.id.tvDistributeMessage));

        switchTo(sender);
        home = home();
        home.findViewById(R.id.distributedRecord).performClick();
        RedPacketRecordActivity_ distributed = next(home, RedPacketRecordActivity_.class);
        settle();
        assertEquals("共发出 1 个红包，合计 1.00 元", text(distributed, R.id.tvTotal));
        ((ListView) distributed.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        RedPacketDistributionDetailActivity_ sent = next(distributed, RedPacketDistributionDetailActivity_.class);
        assertEquals("李收", text(sent, R.id.tvReceiveName));
    }

    @Test
    public void stopsTheBatchAndReturnsTheRestToTheRedPacketBalance() throws Exception {
        String sender = member("王发");
        fund("10");
        String code = code(batch("3", "2.00", "新年好"));
        member("李收");
        receive(code);
        switchTo(sender);
        RedPacketActivity_ home = home();
        home.findViewById(R.id.redpacketSettings).performClick();
        RedPacketSettingActivity_ setting = next(home, RedPacketSettingActivity_.class);
        // Three packets of 2.00 with one received leave 2 packets, 2 × 2.00 = 4.00.
        assertEquals("剩余 2 个，共 4.00 元", text(setting, R.id.redpacketBalances));
        setting.findViewById(R.id.stopDistributing).performClick();
        waitFor(() -> dialogView(setting, R.id.tvConfirm) != null);
        dialogView(setting, R.id.tvConfirm).performClick();
        dialog(setting, "请在提现账户，核对您的金额").performClick();
        assertTrue(setting.isFinishing());
        // The unreceived 4.00 returns as 400 to the red-packet balance; accountAmount is also 400
        // because funding 10 and spending 3 × 2.00 left 4.00.
        assertEquals(400, account().getLong("redPacketAmount"));
        assertEquals(400, account().getLong("accountAmount"));
        home.findViewById(R.id.ivRefresh).performClick();
        settle();
        assertEquals("可提现红包余额 4.00 元", text(home, R.id.withdrawable));
    }

    @Test
    public void theRecordScreenStopsItsBatch() throws Exception {
        member("王发");
        fund("10");
        String id = batch("2", "1.00", "新年好");
        // The record screen is opened directly with the batch id, not from home.
        Intent open = new Intent(app(), PacketRecordActivity_.class).putExtra("distributeId", id);
        PacketRecordActivity_ record = Robolectric.buildActivity(PacketRecordActivity_.class, open).setup().get();
        record.findViewById(R.id.stopDistributing).performClick();
        waitFor(() -> dialogView(record, R.id.tvConfirm) != null);
        dialogView(record, R.id.tvConfirm).performClick();
        dialog(record, "请在提现账户，核对您的金额").performClick();
        // Nothing was received, so the whole 2 × 1.00 comes back as 200.
        assertEquals(200, account().getLong("redPacketAmount"));
    }

    /** A finger's tap: the button takes it only while it is clickable. */
    static void tap(View button) {
        // A real touch is dispatched rather than performClick, so a button that is disabled or not
        // clickable ignores it.
        long t = SystemClock.uptimeMillis();
        // DOWN at time t and UP 50 ms later at the same point (1, 1) make one click.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The click is posted to the main looper, so it runs only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A member who has received 1.50 from one batch, on the red-packet withdraw screen. */
    RedPacketWithdrawActivity_ withdrawScreen() throws Exception {
        member("王发");
        fund("10");
        String code = code(batch("2", "1.50", "恭喜发财"));
        member("李收");
        receive(code);
        RedPacketActivity_ home = home();
        home.findViewById(R.id.btWithdraw).performClick();
        RedPacketWithdrawActivity_ withdraw = next(home, RedPacketWithdrawActivity_.class);
        // The withdrawable amount loads after the screen opens, so the looper is settled before
        // the screen is used.
        settle();
        return withdraw;
    }

    @Test
    public void aSecondTapWhileWithdrawingSendsNothing() throws Exception {
        RedPacketWithdrawActivity_ withdraw = withdrawScreen();
        List<Runnable> sent = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(sent::add);   // the first reply has not come yet
        tap(withdraw.findViewById(R.id.btWithdraw));
        tap(withdraw.findViewById(R.id.btWithdraw));
        // Only the first tap may queue a request; a second queued task means the button stayed
        // active while the first was pending.
        assertEquals(1, sent.size());
    }

    @Test
    public void withdrawsTheRedPacketBalanceAndListsTheWithdrawal() throws Exception {
        RedPacketWithdrawActivity_ withdraw = withdrawScreen();
        assertEquals("1.50 元", text(withdraw, R.id.tvWithdrawAmt));
        withdraw.findViewById(R.id.btWithdraw).performClick();
        dialog(withdraw, "提现成功！").performClick();
        // The receiver was never funded, so 150 in the account balance is exactly the withdrawn
        // 1.50, and the red-packet balance drops to 0.
        assertEquals(150, account().getLong("accountAmount"));
        assertEquals(0, account().getLong("redPacketAmount"));

        withdraw.findViewById(R.id.tvRight).performClick();
        RedPacketWithdrawRecordActivity_ records = next(withdraw, RedPacketWithdrawRecordActivity_.class);
        settle();
        ListView list = records.findViewById(R.id.listView);
        // The ListView wraps its adapter in a HeaderViewListAdapter because of a header, so row 0
        // of the wrapped adapter is the first withdrawal, built directly.
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        // A withdrawal is listed as a negative amount, -1.50 for the 1.50 taken out.
        assertEquals("-1.50", ((TextView) row.findViewById(R.id.txAmount)).getText().toString());
        assertEquals("提现成功", ((TextView) row.findViewById(R.id.txStatus)).getText().toString());
    }
}
