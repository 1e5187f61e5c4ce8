/*
 * Tests the messages a member gets when the no-password limit changes: the unread mark on the home
 * screen, the paged list and the detail screen. unread and changeLimit reach the server through
 * post. rows unwraps the list's adapter, so the tests can count and read the messages the screen
 * holds.
 */
package com.elmera.payment.jupack;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.elmera.payment.jupack.activity.MainActivity_;
import com.elmera.payment.jupack.activity.MessageActivity_;
import com.elmera.payment.jupack.activity.MessageDetailActivity_;
import com.elmera.payment.jupack.adapter.MessageAdapter;
import com.elmera.payment.jupack.widget.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the unread mark on the home tab, the paged message list and a message, which it marks read. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest extends ProfileScreens {

    static int unread() throws Exception {
        // The server answers with the count in returnObject.
        return post("/msg/newMessageCount.do", new JSONObject()).getInt("returnObject");
    }

    /** Something that happens to the member and leaves a message. */
    static void changeLimit(boolean on) throws Exception {
        post("/member/updateNoPwdLimit.do", service().updateNoPwdLimit(on, "20"));
    }

    static MessageAdapter rows(XListView list) {
        // XListView wraps the message adapter in a HeaderViewListAdapter, so counts and items are
        // taken from the wrapped adapter, without the header and footer rows.
        return (MessageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void homeMarksUnreadAndAMessageOpensRead() throws Exception {
        member("张三", "110101199001011237");
        changeLimit(true);
        MainActivity_ main = startMain();
        ImageView mark = main.findViewById(R.id.message);
        waitFor(() -> mark.getDrawable() != null);
        // While messages are unread, the mark shows the base_message_show drawable.
        assertEquals(R.drawable.base_message_show, shadowOf(mark.getDrawable()).getCreatedFromResId());

        click(main, R.id.showMessage);
        MessageActivity_ messages = next(MessageActivity_.class);
        XListView list = messages.findViewById(R.id.listView);
        waitFor(() -> rows(list).getCount() == 2);
        assertEquals("小额免密支付已开启，限额 20.00 元。", rows(list).getItem(0).content);
        // List position 1 is item 0, because the header row takes position 0; the detail screen
        // then shows that item's content.
        list.performItemClick(null, 1, 1);
        MessageDetailActivity_ detail = next(MessageDetailActivity_.class);
        assertEquals("小额免密支付已开启，限额 20.00 元。", text(detail, R.id.tvContent));
        // Opening one of the two unread messages leaves one unread.
        waitFor(() -> unread() == 1);
    }

    @Test
    public void afterLoadingMoreTheListComesBackFromTheFirstPage() throws Exception {
        member("", "");
        // 24 changes, switching the limit on and off, plus one other message make 25, which is
        // more than the first page of 20.
        for (int i = 0; i < 24; i++) changeLimit(i % 2 == 0);
        ActivityController<MessageActivity_> screen = Robolectric.buildActivity(MessageActivity_.class).setup();
        XListView list = screen.get().findViewById(R.id.listView);
        waitFor(() -> rows(list).getCount() == 20);
        String newest = rows(list).getItem(0).content;

        ListAdapter all = list.getAdapter();
        // The last row of the full adapter is the footer, and its first child is the load-more
        // control.
        View footer = ((ViewGroup) all.getView(all.getCount() - 1, null, list)).getChildAt(0);
        footer.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> rows(list).getCount() == 25);

        // The list must reload from its first page, so its 25 rows drop back to the 20 newest.
        screen.pause().resume();   // back from a message
        waitFor(() -> rows(list).getCount() != 25);
        assertEquals(20, rows(list).getCount());
        assertEquals(newest, rows(list).getItem(0).content);
    }
}
