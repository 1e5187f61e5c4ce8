/*
 * Drives the repair report and the release-pass application through their screens as a member
 * would, from the home menu to each result screen, then checks what the server recorded. Both
 * tests follow the same steps: wait for the company spinner to fill, type the text, attach one
 * picture through the gallery picker, submit, and wait for the next screen to start. The
 * release-pass test also works the date-time dialog. It then reopens the query screen and compares
 * the pass shown there with the server's detail.
 */
package com.elmera.payment.jupack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elmera.payment.jupack.activity.BXActivity;
import com.elmera.payment.jupack.activity.BXResultActivity;
import com.elmera.payment.jupack.activity.BXSQActivity;
import com.elmera.payment.jupack.activity.FXActivity;
import com.elmera.payment.jupack.activity.FXResultActivity;
import com.elmera.payment.jupack.activity.FXSQActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The repair and release-pass forms, from the home tab to their result screens. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFormsTest extends ScreenTest {

    /** Taps the form's add-photo tile and picks a picture from the gallery. */
    static void addPhoto(Activity form) throws Exception {
        // An 8×8 RGB image written as PNG into the app's cache directory gives the picker a real
        // file to return.
        File png = new File(form.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        GridView grid = form.findViewById(R.id.gv_photo);
        // The add tile is the grid's last child, so with no photo yet it is also the only one.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.photo_add).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // The pick was also recorded as a plain started activity; taking it off here keeps
        // waitForNextScreen, which only peeks for any started activity, from mistaking the picker
        // for the screen after submit.
        shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivering RESULT_OK with the file's uri runs the form's result handling as if the
        // gallery had answered.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals("the photo and the add tile", 2, grid.getAdapter().getCount());
    }

    /**
     * The company list arrives asynchronously, so the spinner has no adapter at first; once it has
     * one, the second entry is selected.
     */
    static void waitForCompanies(Activity form) throws Exception {
        Spinner companies = form.findViewById(R.id.sp_company);
        waitFor(() -> companies.getAdapter() != null);
        companies.setSelection(1);
    }

    /** Presses the date-time dialog's "设置". */
    static void set(AlertDialog picker) {
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted, so the field shows the chosen time
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForNextScreen() throws Exception {
        // Submitting answers asynchronously, so this polls until some activity has been queued as
        // started on the application, without taking it off the queue.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    @Test
    public void repairIsReportedWithAPhoto() throws Exception {
        member(true);
        main().findViewById(R.id.baseMenuWY).performClick();
        open(BXActivity.class).findViewById(R.id.wySQ).performClick();
        BXSQActivity form = open(BXSQActivity.class);
        waitForCompanies(form);
        ((EditText) form.findViewById(R.id.et_content)).setText("三楼走廊灯不亮");
        addPhoto(form);
        form.findViewById(R.id.bt_submit).performClick();
        waitForNextScreen();
        open(BXResultActivity.class);
        // The server's message list for the member must carry the reported fault with the typed
        // description, which shows the submit reached it.
        String messages = post("/msg/myMessageList.do", service().findMineMessageInfoPage(0, 10)).toString();
        assertTrue(messages, messages.contains("一号楼管理处申报的故障（三楼走廊灯不亮）"));
    }

    @Test
    public void releasePassIsAppliedForThenShown() throws Exception {
        member(true);
        main().findViewById(R.id.baseMenuFX).performClick();
        FXActivity query = open(FXActivity.class);
        // The apply button only becomes visible after the screen's query returns.
        waitFor(() -> query.findViewById(R.id.sq).getVisibility() == View.VISIBLE);
        query.findViewById(R.id.fxSQ).performClick();
        FXSQActivity form = open(FXSQActivity.class);
        waitForCompanies(form);

        EditText passTime = form.findViewById(R.id.et_pass_time);
        passTime.performClick();
        set((AlertDialog) ShadowDialog.getLatestDialog());
        // The text must be a four-digit year, then two-digit month, day, hour and minute in the
        // form yyyy-MM-dd HH:mm.
        assertTrue("设置 without a change takes the time shown: " + passTime.getText(), passTime.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        passTime.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker time = picker.findViewById(R.id.timePicker);
        // The hour is on the 24-hour scale, so 21 and 5 must come back as 21:05 at the end of the
        // field.
        time.setHour(21);
        time.setMinute(5);
        set(picker);
        assertTrue(passTime.getText().toString(), passTime.getText().toString().endsWith(" 21:05"));

        ((EditText) form.findViewById(R.id.et_goods)).setText("两箱办公用品");
        addPhoto(form);
        form.findViewById(R.id.bt_submit).performClick();
        waitForNextScreen();
        // wy_over on the result screen leads back to the pass query screen, which now finds the
        // application.
        open(FXResultActivity.class).findViewById(R.id.wy_over).performClick();

        FXActivity shown = open(FXActivity.class);
        // The status layout only shows once the query has loaded the application.
        waitFor(() -> shown.findViewById(R.id.layout_status).getVisibility() == View.VISIBLE);
        assertEquals("两箱办公用品", ((TextView) shown.findViewById(R.id.goods)).getText().toString());
        assertEquals("等待审核", ((TextView) shown.findViewById(R.id.fxStatus)).getText().toString());
        // One photo was added, so only the first picture slot is shown.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.src_1).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.src_2).getVisibility());
        JSONObject detail = post("/releasepass/releasePassApplyQuery.do", service().releasePassImage())
                .getJSONObject("returnObject").getJSONObject("detail");
        // The server keeps the pass time exactly as the field showed it.
        assertEquals(passTime.getText().toString(), detail.getString("passTime"));
        // The first stored image address is handed to page.
        page(detail.getJSONArray("addressList").getString(0));
    }
}
