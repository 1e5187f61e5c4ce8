/*
 * Robolectric tests run the Futong card screens against the service, using ScreenTest helpers.
 * list() opens the card list from the account tab and shown() waits until the adapter holds the
 * expected count, then lays out the rows and returns the first one. switchImage reports which
 * drawable a row's status switch shows. Cards are bound or have their status set directly through
 * post(), so each test starts from a known state, and cards() reads the service's list to confirm
 * what the screen changed.
 */
package com.elmera.payment.jupack;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmera.payment.jupack.activity.AddFutongCardActivity_;
import com.elmera.payment.jupack.activity.FutongCardActivity_;
import com.elmera.payment.jupack.activity.MainActivity_;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Futong cards: bind one, see it in the list, freeze and unfreeze it from its row. */
@RunWith(RobolectricTestRunner.class)
public class FutongCardTest extends ScreenTest {

    static JSONArray cards() throws Exception {
        return post("/member/futongCardList.do", service().findFuTongCards()).getJSONArray("returnObject");
    }

    /** The card list opened from the account tab, once it shows the given number of cards. */
    static ActivityController<FutongCardActivity_> list(int cards) throws Exception {
        MainActivity_ main = main();
        main.findViewById(R.id.rbAccount).performClick();
        main.findViewById(R.id.relFutongCard).performClick();
        // Here next() returns the Intent the click started, and that Intent is built into a live
        // activity so the list actually loads.
        ActivityController<FutongCardActivity_> list = Robolectric.buildActivity(FutongCardActivity_.class,
                next(FutongCardActivity_.class)).setup();
        shown(list, cards);
        return list;
    }

    static View shown(ActivityController<FutongCardActivity_> list, int cards) throws Exception {
        ListView view = list.get().findViewById(R.id.listView);
        waitFor(() -> view.getAdapter().getCount() == cards);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // lays the rows out
        // With no cards there is no child, so null comes back; list(0) ignores the result.
        return view.getChildAt(0);
    }

    static int switchImage(View row) {
        // The resource the drawable was created from distinguishes switch_on from switch_off.
        return shadowOf(((ImageView) row.findViewById(R.id.ivStatus)).getDrawable()).getCreatedFromResId();
    }

    static void bind(String cardNo) throws Exception {
        // 834721 is the same registration code the add screen types in; binding through the
        // service skips that screen.
        post("/member/bindBankCard.do", service().addBankCard(cardNo, "834721"));
    }

    @Test
    public void cardIsBoundListedAndFrozen() throws Exception {
        member(true);
        ActivityController<FutongCardActivity_> list = list(0);
        list.get().findViewById(R.id.addFutongCard).performClick();
        AddFutongCardActivity_ add = open(AddFutongCardActivity_.class);
        // Next starts out disabled and is clicked only after both the card number and the code
        // have been typed.
        assertFalse(add.findViewById(R.id.btNext).isEnabled());
        ((EditText) add.findViewById(R.id.cardno)).setText("6288000011112222");
        ((EditText) add.findViewById(R.id.registercode)).setText("834721");
        add.findViewById(R.id.btNext).performClick();
        // Binding moves the card's balance into the account and reports it in a dialog; confirming
        // that dialog finishes the add screen.
        waitFor(() -> "卡内余额已转入您的账户".equals(dialogMessage()));
        confirm();
        assertEquals(true, add.isFinishing());

        // Resuming the list reloads it, so the new card shows up as its single row.
        list.pause().resume();
        View row = shown(list, 1);
        assertEquals("卡号: 6288000011112222", ((TextView) row.findViewById(R.id.tvCardNo)).getText().toString());
        assertEquals(R.drawable.switch_on, switchImage(row));
        row.findViewById(R.id.ivStatus).performClick();
        // Tapping the switch first warns that a frozen card can no longer pay; after confirming,
        // the image turns off once the reply arrives and the service reports FREEZE.
        assertEquals("警告：卡片冻结后，将不能再支付！", dialogMessage());
        confirm();
        waitFor(() -> switchImage(row) == R.drawable.switch_off);
        assertEquals("FREEZE", cards().getJSONObject(0).getString("cardStatus"));
    }

    @Test
    public void frozenCardStaysFrozenUntilUnfrozen() throws Exception {
        member(true);
        bind("6288000033334444");
        // The card is disabled directly through the service, so the list opens with the off
        // switch; unfreezing then shows a dialog, and afterwards the service reports NORMAL.
        post("/member/futongCardStatus.do", service().cardStatus("6288000033334444", "DISABLE"));
        View row = shown(list(1), 1);
        assertEquals(R.drawable.switch_off, switchImage(row));
        row.findViewById(R.id.ivStatus).performClick();
        assertEquals("已解除冻结，卡片支付生效！", dialogMessage());
        confirm();
        waitFor(() -> switchImage(row) == R.drawable.switch_on);
        assertEquals("NORMAL", cards().getJSONObject(0).getString("cardStatus"));
    }

    @Test
    public void refusedChangeShowsTheServersMessage() throws Exception {
        member(true);
        bind("6288000055556666");
        View row = shown(list(1), 1);
        // Logging out on the service before the tap makes the change fail, so the server's
        // login-timeout message is shown and the switch keeps its on image.
        post("/logout.do", new JSONObject());
        row.findViewById(R.id.ivStatus).performClick();
        confirm();
        waitFor(() -> "登录超时，请重新登录".equals(dialogMessage()));
        assertEquals(R.drawable.switch_on, switchImage(row));
    }
}
