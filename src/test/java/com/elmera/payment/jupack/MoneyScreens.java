package com.elmera.payment.jupack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmera.payment.jupack.activity.MainActivity_;
import com.elmera.payment.jupack.activity.MobileRechargeActivity_;
import com.elmera.payment.jupack.activity.TransferAccountActivity_;
import com.elmera.payment.jupack.activity.TransferActivity_;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the money tests: members with cards and balance made through the server's paths, the
 * screens the app starts, the dialogs and popups they show, and the bank's page played as a browser.
 */
public abstract class MoneyScreens extends AppTest {
    static final String PWD = "abc12345", PAY_PWD = "135790";
    private static int cards;

    /** Registers a real-name member and logs in through the login screen; returns the mobile. */
    static String member(String name) throws Exception {
        String mobile = newMobile();
        registerMember(mobile, name, "110101199001011234", PWD, PAY_PWD);
        login(mobile, PWD);
        return mobile;
    }

    /** Binds a card of the logged-in member (19 digits: debit) and returns its id. */
    static String card(int digits) throws Exception {
        String no = String.format("%0" + digits + "d", 6222L * (long) Math.pow(10, digits - 4) + ++cards);
        JSONObject reply = post("/member/bindBankCard.do", service().addBankCard(no, "ICBC"));
        return reply.getJSONObject("returnObject").getString("id");
    }

    /** Recharges the logged-in member from a new debit card through the bank's page. */
    static void fund(String yuan) throws Exception {
        recharge(card(19), yuan);
    }

    static void recharge(String cardId, String yuan) throws Exception {
        JSONObject form = post("/trade/recharge.do", service().rechargeBankCardId(yuan, cardId)).getJSONObject("returnObject");
        StringBuilder data = new StringBuilder();
        JSONObject api = form.getJSONObject("apiMap");
        for (Iterator<String> keys = api.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.append(key).append('=').append(api.getString(key)).append(keys.hasNext() ? "&" : "");
        }
        browse(form.getString("action"), data.toString());
    }

    /** The balance in yuan of the logged-in member, or of another one logged in by the path. */
    static String balance(String mobile) throws Exception {
        String own = AppContext.accessToken;
        try {
            if (mobile != null) {
                AppContext.accessToken = post("/login.do", service().personalLogin(mobile, PWD))
                        .getJSONObject("returnObject").getJSONObject("token").getString("accessToken");
            }
            long cents = post("/member/personAccount.do", new JSONObject()).getJSONObject("returnObject").getLong("accountAmount");
            return com.elmera.payment.jupack.common.util.StringUtil.divide100(cents);
        } finally {
            AppContext.accessToken = own;
        }
    }

    /** Posts a form to the bank's page as the WebView does and returns the address it sends the browser on to. */
    static String browse(String url, String data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(data.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(s.next());
            if (!m.find()) throw new AssertionError("the bank page sends nowhere");
            return m.group(1).replace("&amp;", "&");
        }
    }

    /** Waits for the next activity started for the class (others started before it are passed over). */
    static Intent started(Class<?> cls) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
                if (found[0] != null) return true;
            }
            return false;
        });
        return found[0];
    }

    /** Whether an activity of the class has been started and not yet taken by started(). */
    static boolean wasStarted(Class<?> cls) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return true;
        }
        return false;
    }

    static <T extends Activity> ActivityController<T> next(Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, started(cls)).setup();
    }

    /** The app's start, on the account tab. */
    static MainActivity_ accountTab() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.rbAccount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static MainActivity_ homeTab() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static String payee(String name) throws Exception {
        String mobile = newMobile();
        registerMember(mobile, name, "110101199001011234", PWD, PAY_PWD);
        return mobile;
    }

    /** From the account tab to the transfer screen, once it shows the balance. */
    static TransferAccountActivity_ transferScreen() throws Exception {
        accountTab().findViewById(R.id.relTransfer).performClick();
        next(TransferActivity_.class).get().findViewById(R.id.bt2Account).performClick();
        TransferAccountActivity_ screen = next(TransferAccountActivity_.class).get();
        waitFor(() -> ((TextView) screen.findViewById(R.id.etPayAmount)).getHint().toString().startsWith("可用余额"));
        return screen;
    }

    /** From the account tab to the transfer screen, with the payee looked up. */
    static TransferAccountActivity_ transferScreen(String mobile, String name) throws Exception {
        TransferAccountActivity_ screen = transferScreen();
        type(screen.getWindow().getDecorView(), R.id.etReceiverMobile, mobile);
        waitFor(() -> text(screen, R.id.txReceiverName).equals(name));
        return screen;
    }

    /** Types the amount, opens the cashier and presses its pay button. */
    static void payBalance(TransferAccountActivity_ screen, String yuan) throws Exception {
        type(screen.getWindow().getDecorView(), R.id.etPayAmount, yuan);
        View before = popup();
        screen.findViewById(R.id.btOpenCashier).performClick();
        waitFor(() -> popup() != null && popup() != before);
        popup().findViewById(R.id.btNext).performClick();
        waitFor(() -> dialogView(R.id.editText) != null);
    }

    /** From the home menu to the top-up screen, with the options for the member's own number. */
    static ActivityController<MobileRechargeActivity_> topUpScreen() throws Exception {
        homeTab().findViewById(R.id.baseMenuMobile).performClick();
        ActivityController<MobileRechargeActivity_> screen = next(MobileRechargeActivity_.class);
        waitFor(() -> text(screen.get(), R.id.tvMobileOperators).equals("中国移动"));
        return screen;
    }

    static String texts(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(((TextView) root.findViewById(id)).getText()).append('|');
        return s.toString();
    }

    static void payPassword(String pwd) {
        ((TextView) dialogView(R.id.editText)).setText(pwd);
    }


    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The texts of the dialog shown last. */
    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(id);
    }

    /** The content of the popup shown last, while it shows. */
    static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p.getContentView() : null;
    }

    static void clickItem(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
