/*
 * Exercises the settings screen and the forced update against the test server. It covers the
 * update dialog's download, its survival across recreation, the version check that starts the
 * update service, and the help, about, feedback and call entries. A download is judged by
 * comparing the file at APK byte for byte with what the server serves for the same url, and by the
 * package-install view intent the app starts. forcedUpdate puts the dialog fragment on a new main
 * screen. installer then waits for that screen to finish and drains the started activities to find
 * the install intent.
 */
package com.elmera.payment.jupack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.elmera.payment.jupack.activity.AboutActivity;
import com.elmera.payment.jupack.activity.FeedbackActivity;
import com.elmera.payment.jupack.activity.HelpActivity;
import com.elmera.payment.jupack.activity.MainActivity_;
import com.elmera.payment.jupack.activity.SettingActivity_;
import com.elmera.payment.jupack.update.UpdateService;
import com.elmera.payment.jupack.widget.DownloadDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the settings screen, its version check and update, help, about, feedback and service phone. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ProfileScreens {

    /**
     * Fetches the whole body at the url through a plain URL stream, giving the bytes the download
     * is compared with.
     */
    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * The path the tests read the downloaded package from.
     */
    static final String APK = "/sdcard/fuzhifu/Jupack.apk";

    /** The main screen with the forced-update dialog shown for the url, its download started. */
    static ActivityController<MainActivity_> forcedUpdate(String url) {
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        // The fragment is added under the tag update, which the recreation test uses to find it
        // again.
        DownloadDialogFragment.newInstance("版本更新", "升级最新版本：", url).show(main.get().getSupportFragmentManager(), "update");
        // Running the pending transaction now attaches the fragment before the caller goes on,
        // instead of at a later looper turn.
        main.get().getSupportFragmentManager().executePendingTransactions();
        return main;
    }

    /** Waits until the download closes the screen; returns the installer it opened, or null. */
    static Intent installer(Activity screen) throws Exception {
        // The missing-package test gets null here rather than a timeout, which shows the screen
        // also finishes when the download fails.
        waitFor(screen::isFinishing);
        // Each started activity is taken off the queue; the first ACTION_VIEW one is returned as
        // the installer, and any before it are dropped.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) return i;
        }
        return null;
    }

    @Test
    public void forcedUpdateReplacesAnEarlierPackage() throws Exception {
        String url = server.baseUrl() + "/download/jupack-1.1.apk";
        Files.createDirectories(Paths.get(APK).getParent());
        // A 4096-byte zeroed file already at APK makes the test show that the download overwrites
        // it rather than keeping it.
        Files.write(Paths.get(APK), new byte[4096]);
        assertNotNull(installer(forcedUpdate(url).get()));
        assertArrayEquals(get(url), Files.readAllBytes(Paths.get(APK)));
    }

    @Test
    public void forcedUpdateFromAMissingPackageFails() throws Exception {
        // The server has no package at this url, so no installer starts and a toast says the
        // download failed.
        assertNull(installer(forcedUpdate(server.baseUrl() + "/download/jupack-0.9.apk").get()));
        assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedUpdateGoesOnWhenItsScreenIsMadeAgain() throws Exception {
        String url = server.baseUrl() + "/download/jupack-1.1.apk";
        ActivityController<MainActivity_> main = forcedUpdate(url);
        // The fragment is looked up before recreating so its identity can be compared afterwards.
        Object download = main.get().getSupportFragmentManager().findFragmentByTag("update");
        main.recreate();   // a rotation
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("the download running goes on, no second one", download, main.get().getSupportFragmentManager().findFragmentByTag("update"));
        assertNotNull(installer(main.get()));
        assertArrayEquals(get(url), Files.readAllBytes(Paths.get(APK)));

        main = forcedUpdate(url);
        Bundle state = new Bundle();
        // Unlike recreate, this builds a separate activity from the saved bundle after the old one
        // is destroyed; the restored dialog must still reach the installer.
        main.saveInstanceState(state).pause().stop().destroy();   // made again from its saved state
        assertNotNull(installer(Robolectric.buildActivity(MainActivity_.class).setup(state).get()));
        assertArrayEquals(get(url), Files.readAllBytes(Paths.get(APK)));
    }

    @Test
    public void versionCheckOffersAndDownloadsTheUpdate() throws Exception {
        MainActivity_ main = startMain();
        click(main, R.id.ivRight);
        SettingActivity_ setting = next(SettingActivity_.class);
        // The settings screen marks a newer version asynchronously; the label reads New once the
        // check has answered.
        waitFor(() -> text(setting, R.id.newversion).equals("New"));
        click(setting, R.id.version);
        // The dialog names the server's version 1.1 and the installed 1.0; confirming starts the
        // update service.
        dialog("发现新版本1.1，当前版本为1.0").findViewById(R.id.tvConfirm).performClick();
        Intent update = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());

        // handleIntent runs the IntentService's work on the test thread, so the download is done
        // when it returns.
        Robolectric.buildIntentService(UpdateService.class, update).create().handleIntent();
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installed file's bytes must equal those the server returns for the service's
        // updateUrl extra.
        assertArrayEquals(get(update.getStringExtra("updateUrl")), Files.readAllBytes(Paths.get(install.getData().getPath())));
    }

    @Test
    public void helpAboutFeedbackAndServicePhone() throws Exception {
        SettingActivity_ setting = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        click(setting, R.id.help);
        WebView page = next(HelpActivity.class).findViewById(R.id.webview);
        String faq = setting.getString(R.string.url_service_FAQ);
        assertEquals(faq, shadowOf(page).getLastLoadedUrl());
        // The FAQ url must also really serve a page containing the FAQ heading.
        assertTrue(new String(get(faq), StandardCharsets.UTF_8).contains("常见问题"));

        click(setting, R.id.about);
        Intent about = started(AboutActivity.class);
        // Resolving the intent through the package manager shows the about activity is declared,
        // since the shadow records a start without checking.
        assertNotNull("about is registered", app().getPackageManager().resolveActivity(about, 0));
        assertEquals("版本 1.0", text(Robolectric.buildActivity(AboutActivity.class, about).setup().get(), R.id.tvVersion));

        click(setting, R.id.response);
        FeedbackActivity feedback = next(FeedbackActivity.class);
        View options = feedback.findViewById(R.id.linOption);
        assertEquals(View.GONE, options.getVisibility());
        // tvRight opens the options panel; saving the picture to the album closes it again.
        click(feedback, R.id.tvRight);
        assertEquals(View.VISIBLE, options.getVisibility());
        click(feedback, R.id.btSaveAlbum);
        assertEquals("二维码保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, options.getVisibility());

        // The displayed number and the dialed tel: uri are grouped differently, so each is checked
        // in its own form.
        assertEquals("客服电话：000055500100", text(setting, R.id.tvServiceMobile));
        click(setting, R.id.call);
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0000-55500100", call.getDataString());
    }
}
