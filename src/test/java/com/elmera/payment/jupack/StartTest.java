/*
 * Starts the app the way the launcher would: the launcher intent is resolved from the manifest,
 * the splash runs until its delay starts the main screen, and that screen is built from the
 * started intent. The test then switches tabs and checks the pager page and the views that depend
 * on the tab. print and collect dump the visible texts and a PNG of the screen; native graphics
 * mode makes the drawing produce real pixels.
 */
package com.elmera.payment.jupack;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmera.payment.jupack.activity.LoadingActivity_;
import com.elmera.payment.jupack.activity.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app's start as Android does it: the launcher activity, its splash, the screen it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensMainOnItsHomeTabAndTheOtherTabs() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only this package's activities that handle MAIN with the LAUNCHER category are queried,
        // and the first must be the splash.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(LoadingActivity_.class.getName(), launcher.activityInfo.name);
        Activity loading = Robolectric.buildActivity(LoadingActivity_.class).setup().get();
        // Three seconds of looper time let the splash's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        // Building the main screen from the intent the splash started gives it the same extras a
        // real start would.
        MainActivity_ screen = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.view.ViewPager pager = screen.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        print(screen);
        screen.findViewById(R.id.rbAccount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, screen.findViewById(R.id.btLogout).getVisibility());   // no member: no 退出登录
        screen.findViewById(R.id.rbTrend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, screen.findViewById(R.id.ivBack).getVisibility());   // the news list: no back arrow
    }

    /** Prints the screen's class and visible texts, and saves it as target/screen.png. */
    static void print(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Screen: " + screen.getClass().getName() + "\n" + texts);
        // Bitmap.createBitmap refuses a zero width or height, so each size is at least 1 when the
        // window has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void collect(View view, StringBuilder texts) {
        // A view with no visible area on screen is skipped along with all its children.
        if (!view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        // Empty texts are left out, and the tree is walked depth first, so texts come in child
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
