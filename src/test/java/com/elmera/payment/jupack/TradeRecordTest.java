package com.elmera.payment.jupack;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elmera.payment.jupack.activity.TradeRecordActivity_;
import com.elmera.payment.jupack.widget.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The bill from the home menu: the member's trades, twenty a page, and the empty state. */
@RunWith(RobolectricTestRunner.class)
public class TradeRecordTest extends MoneyScreens {

    static TradeRecordActivity_ bill() throws Exception {
        homeTab().findViewById(R.id.showBill).performClick();
        return next(TradeRecordActivity_.class).get();
    }

    @Test
    public void listsTradesPageByPage() throws Exception {
        member("秦九");
        TradeRecordActivity_ empty = bill();
        waitFor(() -> empty.findViewById(R.id.linLayer).getVisibility() == View.VISIBLE);

        String card = card(19);
        for (int i = 1; i <= 21; i++) recharge(card, i + ".00");
        TradeRecordActivity_ screen = bill();
        XListView list = screen.findViewById(R.id.listView);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        ListAdapter trades = rows.getWrappedAdapter();
        waitFor(() -> trades.getCount() == 20);
        assertEquals(View.GONE, screen.findViewById(R.id.linLayer).getVisibility());
        View first = trades.getView(0, null, list);
        assertEquals("+21.00 元", ((TextView) first.findViewById(R.id.bill_Amount)).getText().toString());
        ((android.view.ViewGroup) rows.getView(rows.getCount() - 1, null, list)).getChildAt(0).performClick();
        waitFor(() -> trades.getCount() == 21);
        View last = trades.getView(20, null, list);
        assertEquals("+1.00 元", ((TextView) last.findViewById(R.id.bill_Amount)).getText().toString());
    }
}
