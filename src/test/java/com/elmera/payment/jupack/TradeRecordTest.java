/*
 * Checks the bill screen against the server's trades, and the wallet statistics adapter on its
 * own. The bill test first sees the empty state, then adds 21 recharges and pages through them.
 * The statistics test feeds the adapter months and reads back the texts of its rows.
 */
package com.elmera.payment.jupack;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmera.payment.jupack.activity.TradeRecordActivity_;
import com.elmera.payment.jupack.adapter.WalletStatisticsAdapter;
import com.elmera.payment.jupack.entity.WalletStatisticsInfo;
import com.elmera.payment.jupack.widget.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The bill from the home menu: the member's trades, twenty a page, and the empty state. */
@RunWith(RobolectricTestRunner.class)
public class TradeRecordTest extends MoneyScreens {

    static TradeRecordActivity_ bill() throws Exception {
        // Each call opens a new bill screen from the home tab, so it loads the trades as they are
        // now.
        homeTab().findViewById(R.id.showBill).performClick();
        return next(TradeRecordActivity_.class).get();
    }

    @Test
    public void listsTradesPageByPage() throws Exception {
        member("秦九");
        TradeRecordActivity_ empty = bill();
        waitFor(() -> empty.findViewById(R.id.linLayer).getVisibility() == View.VISIBLE);

        String card = card(19);
        // Recharges of 1.00 to 21.00 yuan make one trade more than the first page of 20 holds.
        for (int i = 1; i <= 21; i++) recharge(card, i + ".00");
        TradeRecordActivity_ screen = bill();
        XListView list = screen.findViewById(R.id.listView);
        // The XListView wraps its adapter with header and footer views, so the trades are counted
        // on the wrapped adapter.
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        ListAdapter trades = rows.getWrappedAdapter();
        waitFor(() -> trades.getCount() == 20);
        assertEquals(View.GONE, screen.findViewById(R.id.linLayer).getVisibility());
        View first = trades.getView(0, null, list);
        // Newest first: the first row is the last recharge, 21.00.
        assertEquals("+21.00 元", ((TextView) first.findViewById(R.id.bill_Amount)).getText().toString());
        ((android.view.ViewGroup) rows.getView(rows.getCount() - 1, null, list)).getChildAt(0).performClick();
        waitFor(() -> trades.getCount() == 21);
        View last = trades.getView(20, null, list);
        assertEquals("+1.00 元", ((TextView) last.findViewById(R.id.bill_Amount)).getText().toString());
    }

    /** The wallet statistics' rows for the months given as yyyyMM, paid out and taken in (fen). */
    static String statistics(WalletStatisticsAdapter rows, Object... months) {
        List<WalletStatisticsInfo> data = new ArrayList<>();
        // months is read in triples of month, amount paid out and amount taken in, so its length
        // must be a multiple of three.
        for (int i = 0; i < months.length; i += 3) {
            WalletStatisticsInfo month = new WalletStatisticsInfo();
            month.setStsMonth((String) months[i]);
            month.setPayerAmt((Long) months[i + 1]);
            month.setPayeeAmt((Long) months[i + 2]);
            data.add(month);
        }
        rows.setData(data);
        ListView list = new ListView(app());
        StringBuilder texts = new StringBuilder();
        // A slash goes before each row's texts, so the result shows where one row ends and the
        // next begins.
        for (int i = 0; i < rows.getCount(); i++) collect(rows.getView(i, null, list), texts.append('/'));
        return texts.toString();
    }

    @Test
    public void walletStatisticsShowEveryMonthUnderItsYear() {
        WalletStatisticsAdapter rows = new WalletStatisticsAdapter(app());
        // The year heads only the first row of its year, and fen show as yuan: 3000 becomes
        // ￥30.00.
        assertEquals("/2016年|02月|支出:￥30.00|收入:￥10.00|/01月|支出:￥5.00|收入:￥0.00|/2015年|12月|支出:￥0.00|收入:￥2.00|",
                statistics(rows, "201602", 3000L, 1000L, "201601", 500L, 0L, "201512", 0L, 200L));
        // The same adapter given new data draws the year heads from that data: 2016 heads January
        // alone, and November 2015 follows December without a second head.
        assertEquals("/2016年|01月|支出:￥5.00|收入:￥0.00|/2015年|12月|支出:￥0.00|收入:￥2.00|/11月|支出:￥1.00|收入:￥1.00|",
                statistics(rows, "201601", 500L, 0L, "201512", 0L, 200L, "201511", 100L, 100L));
    }
}
