/*
 * Tests the profile screen, the head-photo upload and the QR card of a logged-in member, plus two
 * cases around them. One covers request parameters built before the device id exists, and the
 * other covers the real-name check reached from an unchecked name. Screens are reached by clicks
 * and opened with next, which waits for the intent the app started. Pictures are read back from
 * image views as bitmaps; the QR bitmap is decoded with ZXing and its payload is decrypted to
 * check what it carries.
 */
package com.elmera.payment.jupack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.elmera.payment.jupack.activity.MainActivity_;
import com.elmera.payment.jupack.activity.RealNameAuthActivity_;
import com.elmera.payment.jupack.activity.UserInfoActivity_;
import com.elmera.payment.jupack.activity.UserPhotoActivity_;
import com.elmera.payment.jupack.activity.UserQRCodeActivity_;
import com.elmera.payment.jupack.common.util.AESEncryptor;
import com.elmera.payment.jupack.common.util.DeviceUuidFactory;
import com.elmera.payment.jupack.common.util.StringUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 10: the profile with its head photo, and the member's QR card. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ProfileScreens {
    static final String ID = "110101199001011237";

    /**
     * Returns null while the view holds no bitmap drawable, and the waits below treat that as not
     * loaded yet.
     */
    static Bitmap shown(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void profileShowsTheMemberAndTheNewPhoto() throws Exception {
        String mobile = member("张三", ID);
        MainActivity_ main = startMain();
        click(main, R.id.relUserInfo);
        UserInfoActivity_ info = next(UserInfoActivity_.class);
        assertEquals("张三", text(info, R.id.tvUserName));
        // Only the first three characters and the last one of the 18-character number show, with
        // 14 asterisks between them.
        assertEquals("110**************7", text(info, R.id.tvIdentityCardNo));
        assertEquals(mobile, text(info, R.id.tvMobileNo));
        // One view shows the mobile in full and the other as StringUtil.coverMobileNo renders it.
        assertEquals(StringUtil.coverMobileNo(mobile), text(info, R.id.tvMobile));

        click(info, R.id.ivHeadPhoto);
        UserPhotoActivity_ photo = next(UserPhotoActivity_.class);
        click(photo, R.id.btChoosePhoto);
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = new File(photo.getCacheDir(), "picked.png");
        // The 7 by 5 size is what the check on the reopened profile looks for.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", file);
        // Answers the pick request as a gallery would, with the file's Uri as the data.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Waits for the upload-success toast before the profile is reopened.
        waitFor(() -> photo.getString(R.string.user_photo_upload_success).equals(ShadowToast.getTextOfLatestToast()));

        click(main, R.id.relUserInfo);
        UserInfoActivity_ again = next(UserInfoActivity_.class);
        ImageView head = again.findViewById(R.id.ivHeadPhoto);
        // Picasso hands its results over after a delay on its own thread: let the clock run
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // Keeps the clock running until the view holds a bitmap 7 pixels wide; the height is
            // checked once it does.
            return shown(head) != null && shown(head).getWidth() == 7;
        });
        assertEquals(5, shown(head).getHeight());
    }

    @Test
    public void qrCardCarriesTheMobileAndNameAndSavesToTheAlbum() throws Exception {
        String mobile = member("张三", ID);
        UserInfoActivity_ info = Robolectric.buildActivity(UserInfoActivity_.class).setup().get();
        click(info, R.id.relQRCode);
        UserQRCodeActivity_ card = next(UserQRCodeActivity_.class);
        Bitmap qr = shown(card.findViewById(R.id.ivQrCode));
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The PURE_BARCODE hint tells the reader that the image holds only the code, with nothing
        // around it to search.
        String payload = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The payload is the five-character prefix [fzf] followed by the encrypted text.
        assertTrue(payload, payload.startsWith("[fzf]"));
        // Once decrypted, the rest is the mobile and the name joined by |.
        assertEquals(mobile + "|张三", AESEncryptor.decryptString(payload.substring(5)));

        click(card, R.id.btSaveAlbum);
        assertEquals("二维码保存成功", ShadowToast.getTextOfLatestToast());
        // Saving must also hand the file path to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(AppConfig.FUZHIFU_DIR + "qcode.png"));
    }

    @Test
    public void sharedServiceBuildsPhotoParametersAtAFreshStart() throws Exception {
        // Clears the static uuid through reflection, so the next request has to create the device
        // id itself.
        Field deviceId = DeviceUuidFactory.class.getDeclaredField("uuid");
        deviceId.setAccessible(true);
        deviceId.set(null, null);   // as in a new process, before any request has made the device id
        String params = service().getContent("1001");
        // The terminal id and the token must both appear, even on this first call.
        assertTrue(params, params.contains("&terminalId=") && params.contains("&token="));
    }

    @Test
    public void anUncheckedNameOpensTheRealNameCheck() throws Exception {
        member("", "");
        UserInfoActivity_ info = Robolectric.buildActivity(UserInfoActivity_.class).setup().get();
        assertEquals("未实名认证", text(info, R.id.tvUserName));
        click(info, R.id.tvUserName);
        // next waits for the real-name check to be started.
        next(RealNameAuthActivity_.class);
    }
}
