/*
 * Robolectric tests cover the home tab and the screens it leads to: banner pages, the ad list,
 * menu tiles, the more-services grid, take-out, a scanned business code and the news tab. Most
 * tests click a view on MainActivity_ and check, through next() or open(), which activity started
 * and with what extras. loadedUrl and page compare a web view's address with the content fetched
 * for it. Two tests build adapters directly to check row text and banner items, and one advances
 * the main looper to watch the banner turn and then stop.
 */
package com.elmera.payment.jupack;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmera.payment.jupack.activity.AddServiceActivity;
import com.elmera.payment.jupack.activity.BXActivity;
import com.elmera.payment.jupack.activity.FXActivity;
import com.elmera.payment.jupack.activity.LoginActivity_;
import com.elmera.payment.jupack.activity.MainActivity_;
import com.elmera.payment.jupack.activity.MipcaActivityCapture;
import com.elmera.payment.jupack.activity.MobileRechargeActivity_;
import com.elmera.payment.jupack.activity.RealNameAuthActivity_;
import com.elmera.payment.jupack.activity.RedPacketActivity_;
import com.elmera.payment.jupack.activity.TakeOutActivity;
import com.elmera.payment.jupack.activity.WebDetailActivity;
import com.elmera.payment.jupack.adapter.FavorableAdapter;
import com.elmera.payment.jupack.adapter.HeaderAdapter;
import com.elmera.payment.jupack.common.util.AESEncryptor;
import com.elmera.payment.jupack.entity.FavorableInfo;
import com.elmera.payment.jupack.entity.HeaderInfo;
import com.elmera.payment.jupack.fragment.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab (banner, ads, menus), the more-services screen, take-out and the news tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends ScreenTest {

    @Test
    public void menusAskForLoginThenForTheRealNameCheck() throws Exception {
        // With no member, a menu tile leads to login; after member(false), another tile asks for
        // the real-name check first.
        MainActivity_ home = main();
        home.findViewById(R.id.baseMenuWM).performClick();
        next(LoginActivity_.class);

        member(false);
        home.findViewById(R.id.baseMenuWY).performClick();
        assertEquals(home.getString(R.string.realname_hint), dialogMessage());
        confirm();
        next(RealNameAuthActivity_.class);
    }

    @Test
    public void bannerAdsAndMoreOpenTheirPages() throws Exception {
        member(true);
        MainActivity_ home = main();
        ((ViewGroup) home.findViewById(R.id.pager)).getChildAt(0).performClick();
        WebDetailActivity detail = open(WebDetailActivity.class);
        assertEquals(URL.URL_FIRSTPAGE, loadedUrl(detail, R.id.webView));
        assertTrue(page(URL.URL_FIRSTPAGE).contains("云桥首页"));

        ListView ads = home.findViewById(R.id.mListView);
        // Position 2 counts the list header as row 0, so this click hits the second ad.
        ads.performItemClick(ads.getChildAt(2), 2, 2);   // the header is row 0
        assertEquals(home.getString(R.string.url_run), loadedUrl(open(WebDetailActivity.class), R.id.webView));
        assertTrue(page(home.getString(R.string.url_run)).contains("写给想要跑步的人"));

        home.findViewById(R.id.more).performClick();
        assertEquals(home.getString(R.string.url_more), loadedUrl(open(WebDetailActivity.class), R.id.webView));
        page(home.getString(R.string.url_more));

        // Tiles for services not offered yet only show a coming-soon toast.
        home.findViewById(R.id.baseMenuJS).performClick();
        assertEquals("敬请期待!", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.baseMenuDG).performClick();
        assertEquals("代购,敬请期待!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerOffersOnlyThePagesItHasAddressesFor() {
        MainActivity_ home = main();
        // Given one item with an address, the banner must offer exactly that page; each page click
        // should start a web screen with the address in its bar extra.
        HeaderAdapter banner = new HeaderAdapter(home);
        banner.setData(Collections.singletonList(new HeaderInfo("话费充值", URL.URL_RECHAGE)));
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < banner.getCount(); i++) {
            ((View) banner.instantiateItem(new ViewPager(home), i)).performClick();
            opened.add(next(WebDetailActivity.class).getStringExtra("bar"));
        }
        assertEquals(Collections.singletonList(URL.URL_RECHAGE), opened);
    }

    @Test
    public void favourableRowShowsABeginDateGivenWithoutTime() {
        FavorableInfo info = new FavorableInfo();
        info.activityName = "满百减十";
        // The begin date has no time part while the end date does, and the row must show both as
        // plain dates.
        info.activityBeginDate = "2016-05-01";
        info.activityEndDate = "2016-05-31 23:59:59";
        FavorableAdapter rows = new FavorableAdapter(app());
        rows.setData(Collections.singletonList(info));
        View row = rows.getView(0, null, new ListView(app()));
        assertEquals(" 活动有效期：2016-05-01  至  2016-05-31", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void bannerTurnsWhileShownAndStopsWithItsScreen() throws Exception {
        ActivityController<MainActivity_> screen = Robolectric.buildActivity(MainActivity_.class).setup();
        ViewPager banner = screen.get().findViewById(R.id.pager);
        // Four seconds of looper time move the banner from page 0 to page 1; after the screen is
        // destroyed, five more seconds must leave it on page 1, so the turning stops along with
        // the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, banner.getCurrentItem());
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, banner.getCurrentItem());
    }

    @Test
    public void moreServicesOpenTheirScreens() throws Exception {
        member(true);
        main().findViewById(R.id.baseMenuadd).performClick();
        AddServiceActivity more = open(AddServiceActivity.class);
        // Tiles and screens are paired by index; the shop tiles below instead open TakeOutActivity
        // with typeId 1 to 4 in that order.
        int[] tiles = {R.id.add_serviceHF, R.id.add_serviceWY, R.id.add_serviceFX, R.id.add_serviceHB};
        Class<? extends Activity>[] screens = new Class[]{MobileRechargeActivity_.class, BXActivity.class, FXActivity.class, RedPacketActivity_.class};
        for (int i = 0; i < tiles.length; i++) {
            more.findViewById(tiles[i]).performClick();
            next(screens[i]);
        }
        int[] shops = {R.id.add_serviceWM, R.id.add_serviceBGYP, R.id.add_serviceXWC, R.id.add_serviceDG};
        for (int i = 0; i < shops.length; i++) {
            more.findViewById(shops[i]).performClick();
            assertEquals(i + 1, next(TakeOutActivity.class).getIntExtra("typeId", 0));
        }
        assertFalse("洗衣 stays to come", more.findViewById(R.id.add_serviceJS).isClickable());
    }

    @Test
    public void takeOutShowsItsOrderingPage() throws Exception {
        member(true);
        main().findViewById(R.id.baseMenuWM).performClick();
        TakeOutActivity takeOut = open(TakeOutActivity.class);
        assertEquals("外卖", ((TextView) takeOut.findViewById(R.id.tvTitle)).getText().toString());
        String url = loadedUrl(takeOut, R.id.webView);
        // Take-out loads its base address with type 1 appended, and the page for type 4 is fetched
        // as well to check its content.
        assertEquals(takeOut.getString(R.string.url_takeout) + "1", url);
        assertTrue(page(url).contains("外卖"));
        assertTrue(page(takeOut.getString(R.string.url_takeout) + "4").contains("园区代购"));
    }

    @Test
    public void businessCodeWithoutItsMemberIsIncomplete() throws Exception {
        MainActivity_ main = main();
        Intent scan = new Intent(main, MipcaActivityCapture.class);
        // The scan result is delivered as if the capture screen had returned it; the encrypted
        // payload holds only an amount and a name, so the main screen reports the code as
        // incomplete.
        main.startActivityForResult(scan, 0);
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result", "[business]" + AESEncryptor.encryptString("20.00|李四")));
        assertEquals("二维码名片信息不完整！", dialogMessage());
    }

    @Test
    public void newsTabShowsTheServicePage() throws Exception {
        MainActivity_ main = main();
        main.findViewById(R.id.rbTrend).performClick();
        // Idling lets the tab switch load its web view before the address is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.url_service_dynamic), loadedUrl(main, R.id.webView));
        assertTrue(page(main.getString(R.string.url_service_dynamic)).contains("/page/sun"));
    }
}
