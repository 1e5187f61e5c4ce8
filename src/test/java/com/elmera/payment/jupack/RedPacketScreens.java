package com.elmera.payment.jupack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.barcode.encode.EncodingHandler;
import com.elmera.payment.jupack.activity.MainActivity_;
import com.elmera.payment.jupack.activity.MipcaActivityCapture;
import com.elmera.payment.jupack.activity.RedPacketActivity_;
import com.elmera.payment.jupack.activity.RedPacketAdditionActivity_;
import com.elmera.payment.jupack.activity.RedPacketReceiveActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the red-packet tests share: members with money, batches, the home screen, the scanner fed a frame. */
public abstract class RedPacketScreens extends AppTest {
    static final String PWD = "abc12345";
    /** The preview size of Robolectric's camera stand-in. */
    static final int PREVIEW_WIDTH = 640, PREVIEW_HEIGHT = 480;

    /** Registers a real-name member and logs it in through the login screen; returns its mobile. */
    static String member(String name) throws Exception {
        String mobile = newMobile();
        registerMember(mobile, name, "110101199001011234", PWD, "135790");
        switchTo(mobile);
        return mobile;
    }

    /** Logs the member out as the app does, then logs mobile in through the login screen. */
    static void switchTo(String mobile) throws Exception {
        ((AppContext) RuntimeEnvironment.getApplication()).removeMemberInfo();
        login(mobile, PWD);
    }

    static JSONObject result(JSONObject reply) throws Exception {
        if (!reply.getBoolean("result")) throw new AssertionError(reply.toString());
        return reply.optJSONObject("returnObject");
    }

    /** Puts yuan into the logged-in member's account: a bound card, a recharge, the bank page loaded. */
    static void fund(String yuan) throws Exception {
        String card = result(post("/member/bindBankCard.do", service().addBankCard("6222020200112233445", "ICBC"))).getString("id");
        JSONObject form = result(post("/trade/recharge.do", service().rechargeBankCardId(yuan, card)));
        new URL(form.getString("action") + "?ticket=" + form.getJSONObject("apiMap").getString("ticket")).openStream().close();
    }

    /** A batch of count packets of yuan each from the logged-in member; returns its id. */
    static String batch(String count, String yuan, String remark) throws Exception {
        return result(post("/redpackets/distribute.do", service().distribute(count, yuan, remark))).getString("distributeId");
    }

    /** The code of the batch's packet handed out now. */
    static String code(String id) throws Exception {
        return result(post("/redpackets/getNewRedPacket.do", service().getNewRedPacketToDistribute(id))).getString("receiveNo");
    }

    static JSONObject account() throws Exception {
        return result(post("/member/personAccount.do", service().personalAccount()));
    }

    /** Runs the main looper for a while, as time passes on a device. */
    static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The screen that from started last, built from its intent and run. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The red-packet home as the user opens it: the home menu's baseMenuHB, its reply handled. */
    /** The screen that 发红包 on the red-packet home opens, to make a batch. */
    static RedPacketAdditionActivity_ additionScreen() throws Exception {
        RedPacketActivity_ home = home();
        home.findViewById(R.id.btDistribut).performClick();
        return next(home, RedPacketAdditionActivity_.class);
    }

    static RedPacketActivity_ home() throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        waitFor(() -> main.findViewById(R.id.baseMenuHB) != null);
        main.findViewById(R.id.baseMenuHB).performClick();
        RedPacketActivity_ home = next(main, RedPacketActivity_.class);
        settle();
        return home;
    }


    static int imageRes(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A view of the dialog the screen shows last, or null while it shows none. */
    static View dialogView(FragmentActivity screen, int id) {
        List<Fragment> all = screen.getSupportFragmentManager().getFragments();
        for (int i = all == null ? -1 : all.size() - 1; i >= 0; i--) {
            if (all.get(i) instanceof DialogFragment && ((DialogFragment) all.get(i)).getDialog() != null) {
                return ((DialogFragment) all.get(i)).getDialog().findViewById(id);
            }
        }
        return null;
    }

    /** Waits for a dialog with this message and returns its confirm button. */
    static View dialog(FragmentActivity screen, String message) throws Exception {
        waitFor(() -> dialogView(screen, R.id.tvMessage) != null
                && message.equals(((TextView) dialogView(screen, R.id.tvMessage)).getText().toString()));
        return dialogView(screen, R.id.tvConfirm);
    }

    /**
     * A camera preview frame (NV21) of a QR code held before the camera: its luminance plane shows
     * the bitmap some 400 pixels wide at the centre, turned by 4 degrees and drawn 2% smaller with
     * each turn, as a hand-held camera sees it from frame to frame.
     */
    static byte[] frame(Bitmap qr, int turn) {
        int size = qr.getWidth();
        int[] pixels = new int[size * size];
        qr.getPixels(pixels, 0, size, 0, 0, size, size);
        byte[] frame = new byte[PREVIEW_WIDTH * PREVIEW_HEIGHT * 3 / 2];
        Arrays.fill(frame, PREVIEW_WIDTH * PREVIEW_HEIGHT, frame.length, (byte) 0x80);
        double angle = Math.toRadians(4 * turn), cos = Math.cos(angle), sin = Math.sin(angle);
        double scale = 400.0 / size * (1 - 0.02 * turn);
        for (int y = 0; y < PREVIEW_HEIGHT; y++) {
            for (int x = 0; x < PREVIEW_WIDTH; x++) {
                double dx = x - PREVIEW_WIDTH / 2.0, dy = y - PREVIEW_HEIGHT / 2.0;
                int qx = (int) Math.floor((cos * dx + sin * dy) / scale + size / 2.0);
                int qy = (int) Math.floor((-sin * dx + cos * dy) / scale + size / 2.0);
                boolean inside = qx >= 0 && qy >= 0 && qx < size && qy < size;
                frame[y * PREVIEW_WIDTH + x] = (byte) (inside ? pixels[qy * size + qx] & 0xff : 0xff);
            }
        }
        return frame;
    }

    /** What the scanner reads from a QR code held before the camera, over up to ten frames. */
    static String read(Bitmap qr) {
        for (int turn = 0; turn < 10; turn++) {
            String text = MipcaActivityCapture.decode(frame(qr, turn), PREVIEW_WIDTH, PREVIEW_HEIGHT);
            if (text != null) return text;
        }
        return null;
    }

    /**
     * Scans text from home's btReceive: the scanner's surface is made, so it opens the camera
     * stand-in; frames of text's QR code, drawn by EncodingHandler, reach the scanner's preview
     * callback as a camera hands them on until the scanner has read one, and the scanner's result
     * goes back to home.
     */
    static void scan(RedPacketActivity_ home, String text) throws Exception {
        home.findViewById(R.id.btReceive).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, request).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        Bitmap qr = EncodingHandler.createQRCode(text, 400);
        for (int turn = 0; !scanner.isFinishing(); turn++) {
            if (turn == 200) throw new AssertionError("the scanner read no frame");
            scanner.onPreviewFrame(frame(qr, turn % 10), null);
            idleFor(30);
        }
        shadowOf(home).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Receives a scanned code as RedPacketActivity hands it on; returns what the receive screen starts. */
    static Intent receive(String code) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedPacketReceiveActivity.class).putExtra("scanResult", code);
        RedPacketReceiveActivity screen = Robolectric.buildActivity(RedPacketReceiveActivity.class, intent).setup().get();
        waitFor(screen::isFinishing);
        return shadowOf(screen).getNextStartedActivity();
    }
}
