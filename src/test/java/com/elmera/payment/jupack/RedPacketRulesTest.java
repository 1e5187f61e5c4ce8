/*
 * Checks the rules behind red packets against the test server, using the member, funding, batch
 * and scanning steps of RedPacketScreens. Members are switched by logging out and in again, so one
 * test can act as sender and receiver in turn. Most tests end by reading the account back from the
 * server, so a refusal is shown by an unchanged amount and not only by a screen or toast.
 */
package com.elmera.payment.jupack;

import android.content.Intent;
import android.widget.EditText;

import com.elmera.payment.jupack.activity.RedPacketActivity_;
import com.elmera.payment.jupack.activity.RedPacketAdditionActivity_;
import com.elmera.payment.jupack.activity.RedPacketReceiveFailureActivity_;
import com.elmera.payment.jupack.activity.RedPacketReceiveSuccessActivity_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the red-packet jobs rest on: one packet a batch for each member, stopped batches, foreign codes, the balance. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketRulesTest extends RedPacketScreens {

    /**
     * Fails unless the receive screen went on to the failure screen, then builds and runs that
     * screen.
     */
    static RedPacketReceiveFailureActivity_ failure(Intent next) {
        assertEquals(RedPacketReceiveFailureActivity_.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RedPacketReceiveFailureActivity_.class, next).setup().get();
    }

    @Test
    public void aPacketIsTakenOnlyOnce() throws Exception {
        String sender = member("王发");
        fund("10");
        // A batch of three 1.00 packets, paid from the 10 yuan just put in.
        String id = batch("3", "1.00", "新年好");
        String first = code(id);
        String receiver = member("李收");
        // The receiver's first code opens the success screen.
        assertEquals(RedPacketReceiveSuccessActivity_.class.getName(), receive(first).getComponent().getClassName());
        switchTo(sender);
        // The sender hands out another code from the same batch, which the receiver may not take
        // as well.
        String second = code(id);
        switchTo(receiver);
        RedPacketReceiveFailureActivity_ screen = failure(receive(second));
        // The failure screen shows the already-received images.
        assertEquals(R.drawable.redpacket_bg_received_top, imageRes(screen, R.id.redpacketText));
        assertEquals(R.drawable.redpacket_bg_received_center, imageRes(screen, R.id.redpacketImg));
        // Only the first packet counts: 1.00 is 100 in hundredths.
        assertEquals(100, account().getLong("redPacketAmount"));

        member("赵三");
        // A new member with a code already taken gets no screen, only a toast, and nothing is
        // credited.
        assertNull(receive(first));
        assertEquals("该红包已被领取或已失效，请扫描新的二维码", ShadowToast.getTextOfLatestToast());
        assertEquals(0, account().getLong("redPacketAmount"));
    }

    @Test
    public void aStoppedBatchGivesNoPacket() throws Exception {
        member("王发");
        fund("10");
        String id = batch("2", "1.00", "新年好");
        String code = code(id);
        // Stopping the batch before anyone receives must make its code fail with the stop images.
        result(post("/redpackets/stopDistribute.do", service().stopDistribute(id)));
        member("李收");
        RedPacketReceiveFailureActivity_ screen = failure(receive(code));
        assertEquals(R.drawable.redpacket_bg_stop_top, imageRes(screen, R.id.redpacketText));
        assertEquals(R.drawable.redpacket_bg_stop_center, imageRes(screen, R.id.redpacketImg));
        assertEquals(0, account().getLong("redPacketAmount"));
    }

    @Test
    public void aCodeThatIsNotARedPacketIsRefused() throws Exception {
        member("李收");
        RedPacketActivity_ home = home();
        // Empties the queue of started screens, so the scanner's start is the first one scan takes
        // off it and the last check sees only what followed.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A plain web address encoded as a QR code, not a red-packet code.
        scan(home, "http://example.com/pay?order=1");
        assertEquals("非法的二维码名片，请重新确认后扫描！", ShadowToast.getTextOfLatestToast());
        // Nothing but the scanner may be started from home.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void moreThanTheBalanceIsRefused() throws Exception {
        member("王发");
        fund("2");
        RedPacketAdditionActivity_ addition = additionScreen();
        settle();
        ((EditText) addition.findViewById(R.id.etNumber)).setText("2");
        ((EditText) addition.findViewById(R.id.etSingleAmt)).setText("1.5");
        ((EditText) addition.findViewById(R.id.etMessage)).setText("恭喜发财");
        // Two packets of 1.5 need 3.00, against a balance of 2.00.
        addition.findViewById(R.id.btNext).performClick();
        settle();
        assertEquals("您的余额不足", ShadowToast.getTextOfLatestToast());
        JSONObject mine = result(post("/redpackets/myRedPackets.do", service().myRedPackets()));
        // No batch may have been made.
        assertTrue(mine.isNull("distribute"));
        // The 2 yuan, which is 200 in hundredths, is left untouched.
        assertEquals(200, account().getLong("accountAmount"));
    }
}
