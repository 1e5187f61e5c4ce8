/*
 * Robolectric tests that drive the account tab's order, header and address screens and check the
 * address rows the server stores after each step. The static helpers carry the shared sequence.
 * save fills and submits AddEditActivity and then waits for it to finish. back pauses and resumes
 * the list so it queries again, then waits until its adapter matches addresses() through shows.
 * Assertions on the server list read rows in the order the server returns them, which these tests
 * expect to put the default first.
 */
package com.elmera.payment.jupack;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmera.payment.jupack.activity.AddEditActivity;
import com.elmera.payment.jupack.activity.AddressActivity;
import com.elmera.payment.jupack.activity.LoginActivity_;
import com.elmera.payment.jupack.activity.MainActivity_;
import com.elmera.payment.jupack.activity.MyOrderActivity;
import com.elmera.payment.jupack.activity.MyOrderWapActivity;
import com.elmera.payment.jupack.entity.AddressInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account tab's orders and delivery addresses, and the address form's rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest extends ScreenTest {

    /**
     * Reads the address rows straight from the server under the current token; screens are checked
     * against this.
     */
    static JSONArray addresses() throws Exception {
        return post("/address/addressList.do", service().addressList()).getJSONObject("returnObject").getJSONArray("rows");
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Fills the form and saves; waits until the screen closes. */
    static void save(AddEditActivity form, String name, String mobile, String address) throws Exception {
        ((EditText) form.findViewById(R.id.etName)).setText(name);
        ((EditText) form.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.etAddress)).setText(address);
        // tvRight is the form's save action; waitFor keeps running the main looper, so the save
        // reply is handled before isFinishing turns true.
        form.findViewById(R.id.tvRight).performClick();
        waitFor(form::isFinishing);
    }

    /** Back on the list after another screen: it queries again and shows the server's rows. */
    static ListView back(ActivityController<AddressActivity> list, int rows) throws Exception {
        // Pausing then resuming makes the list query again, as returning from another screen
        // would.
        list.pause().resume();
        ListView view = list.get().findViewById(R.id.address_listview);
        // Waits on the adapter rather than the views, since the list's reply arrives
        // asynchronously.
        waitFor(() -> shows(view, addresses()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // lays the rows out
        // Counts laid-out child views, so a list showing fewer rows than expected fails here even
        // if the adapter matched.
        assertEquals(rows, view.getChildCount());
        return view;
    }

    static boolean shows(ListView view, JSONArray rows) throws Exception {
        // A count mismatch fails at once; otherwise each position must carry the server row's id
        // and default flag, so order and the default mark are both compared.
        if (view.getAdapter().getCount() != rows.length()) return false;
        for (int i = 0; i < rows.length(); i++) {
            AddressInfo.Rows row = (AddressInfo.Rows) view.getAdapter().getItem(i);
            if (row.getId() != rows.getJSONObject(i).getLong("id")
                    || !row.getDefaltAddress().equals(rows.getJSONObject(i).getString("defaltAddress"))) return false;
        }
        return true;
    }

    /**
     * Opens the form in add mode directly; dataNum 0 gives a form whose default switch cannot be
     * tapped and 1 one where it can, as theOnlyAddressIsTheDefault checks.
     */
    static AddEditActivity addForm(int dataNum) {
        Intent add = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddEditActivity.class)
                .putExtra("comForm", "add").putExtra("dataNum", dataNum);
        return Robolectric.buildActivity(AddEditActivity.class, add).setup().get();
    }

    @Test
    public void myOrdersShowTheDeliveryPage() throws Exception {
        member(true);
        MainActivity_ main = main();
        main.findViewById(R.id.rbAccount).performClick();
        main.findViewById(R.id.user_order).performClick();
        MyOrderActivity orders = open(MyOrderActivity.class);
        orders.findViewById(R.id.orderWY).performClick();
        // The other order type only shows a coming-soon toast.
        assertEquals("敬请期待!", ShadowToast.getTextOfLatestToast());
        orders.findViewById(R.id.orderPS).performClick();
        MyOrderWapActivity wap = open(MyOrderWapActivity.class);
        String url = loadedUrl(wap, R.id.order_webView);
        // The delivery page must load from the debug base URL and end with the member number
        // parameter.
        assertTrue(url, url.startsWith(wap.getString(R.string.url_debug) + "/sendfood/myTakeawayList.do?"));
        assertTrue(url.endsWith("&memberNo=" + wap.appContext.getPersonMember().memberNo));
        assertTrue(page(url).contains("暂无配送订单"));
    }

    @Test
    public void headerShowsTheMemberAfterLoginAndNoneAfterLogout() throws Exception {
        // Keeps the controller so the screen can be paused and resumed to refresh the header after
        // login and logout.
        ActivityController<MainActivity_> screen = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = screen.get();
        main.findViewById(R.id.rbAccount).performClick();
        main.findViewById(R.id.relUserInfo).performClick();
        // Tapping the header while logged out must start the login screen.
        next(LoginActivity_.class);
        member(true);
        screen.pause().resume();
        assertEquals("李四", text(main, R.id.tvUserName));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btLogout).getVisibility());
        // The balance fills in later from its own request, so the test waits for it instead of
        // asserting at once.
        waitFor(() -> !text(main, R.id.tvAccountAmount).isEmpty());

        main.findViewById(R.id.btLogout).performClick();
        next(LoginActivity_.class);
        // After logout and a resume, every header field must show its logged-out text.
        screen.pause().resume();
        assertEquals("登录/注册", text(main, R.id.tvUserName));
        assertEquals("", text(main, R.id.tvMobileNo));
        assertEquals("", text(main, R.id.tvAccountAmount));
    }

    @Test
    public void addressesAreAddedMadeDefaultEditedAndDeleted() throws Exception {
        String mobile = member(true);
        main().findViewById(R.id.user_address).performClick();
        // The list is built from the intent the tap started, so it receives whatever extras that
        // intent carries.
        ActivityController<AddressActivity> list = Robolectric.buildActivity(AddressActivity.class, next(AddressActivity.class)).setup();
        list.get().findViewById(R.id.address_linear).performClick();
        AddEditActivity form = open(AddEditActivity.class);
        // The add form pre-fills the member's own mobile.
        assertEquals(mobile, ((EditText) form.findViewById(R.id.etMobile)).getText().toString());
        save(form, "李四", mobile, "软件园一号楼101");
        assertEquals("添加地址成功!", ShadowToast.getTextOfLatestToast());

        back(list, 1);
        list.get().findViewById(R.id.address_linear).performClick();
        save(open(AddEditActivity.class), "王五", "13900000000", "软件园二号楼202");
        ListView rows = back(list, 2);
        // The first saved address is the default, and a later one offers to be set as default.
        assertEquals("默认地址", text(rows.getChildAt(0), R.id.text));
        assertEquals("设为默认", text(rows.getChildAt(1), R.id.text));

        // After the second row is made default, the server lists it first, so the wait checks row
        // 0 for the other consignee with flag Y.
        rows.getChildAt(1).findViewById(R.id.setDefulat).performClick();
        waitFor(() -> addresses().getJSONObject(0).getString("consignee").equals("王五")
                && addresses().getJSONObject(0).getString("defaltAddress").equals("Y"));
        rows = back(list, 2);
        // After the reorder, row 1 holds the first address; it is edited, and the server keeps it
        // at index 1.
        rows.getChildAt(1).findViewById(R.id.address_edit).performClick();
        save(open(AddEditActivity.class), "李四", mobile, "软件园三号楼303");
        assertEquals("软件园三号楼303", addresses().getJSONObject(1).getString("address"));

        rows = back(list, 2);
        // Deleting the default in row 0 leaves one row, which the server must turn into the
        // default.
        rows.getChildAt(0).findViewById(R.id.address_delete).performClick();
        confirm();
        waitFor(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("李四", text(back(list, 1).getChildAt(0), R.id.name));
        assertEquals("the one left is the default", "Y", addresses().getJSONObject(0).getString("defaltAddress"));
    }

    @Test
    public void deleteAskStillWorksWhenTheListIsRecreated() throws Exception {
        String mobile = member(true);
        save(addForm(0), "李四", mobile, "一号楼");
        ActivityController<AddressActivity> list = Robolectric.buildActivity(AddressActivity.class).setup();
        back(list, 1).getChildAt(0).findViewById(R.id.address_delete).performClick();
        // recreate() rebuilds the screen while the confirm dialog is open; the dialog is taken
        // from the new screen's framework fragment manager, and its confirm must still delete.
        android.app.DialogFragment ask = (android.app.DialogFragment) list.recreate().get().getFragmentManager().getFragments().get(0);
        ask.getDialog().findViewById(R.id.tvConfirm).performClick();
        waitFor(() -> addresses().length() == 0);
        // After confirming, the dialog must no longer be attached.
        assertFalse(ask.isAdded());
    }

    @Test
    public void theFormAsksForEachRequiredField() throws Exception {
        member(true);
        AddEditActivity form = addForm(0);
        // Each case blanks one field (the mobile as a single space, so whitespace-only text counts
        // as empty) and expects that field's own toast.
        String[][] cases = {{"", "13900000000", "一号楼", "收件人不能为空!"}, {"赵六", " ", "一号楼", "收件人电话不能为空!"},
                {"赵六", "13900000000", "", "收件人地址不能为空!"}};
        for (String[] c : cases) {
            ((EditText) form.findViewById(R.id.etName)).setText(c[0]);
            ((EditText) form.findViewById(R.id.etMobile)).setText(c[1]);
            ((EditText) form.findViewById(R.id.etAddress)).setText(c[2]);
            form.findViewById(R.id.tvRight).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // After all three rejected saves the form stays open and the server holds no address.
        assertFalse(form.isFinishing());
        assertEquals(0, addresses().length());
    }

    @Test
    public void addressAndPhoneStopAtTheirLengths() throws Exception {
        member(true);
        AddEditActivity form = addForm(1);
        EditText address = form.findViewById(R.id.etAddress);
        // Sixty identical characters; 59 are set and one more is typed to reach exactly 60.
        String sixty = new String(new char[60]).replace('\0', '楼');
        address.setText(sixty.substring(1));
        type(address, "楼");
        assertEquals(sixty, address.getText().toString());
        // A 61st typed character is refused with a dialog, and the text stays at 60.
        type(address, "号");
        assertEquals("最多不超过60个字!", dialogMessage());
        assertEquals(sixty, address.getText().toString());

        EditText phone = form.findViewById(R.id.etMobile);
        // A 12-digit phone is accepted, and a 13th digit is refused with a dialog.
        phone.setText("010123456789");
        type(phone, "0");
        assertEquals("请输入正确的电话!", dialogMessage());
        assertEquals("010123456789", phone.getText().toString());
    }

    @Test
    public void aLongAddressIsCutToSixty() throws Exception {
        member(true);
        EditText address = addForm(1).findViewById(R.id.etAddress);
        String seventy = new String(new char[70]).replace('\0', '楼');
        // Setting 70 characters at once keeps 60 and shows the same dialog as typing.
        address.setText(seventy);
        assertEquals("最多不超过60个字!", dialogMessage());
        assertEquals(60, address.length());
        address.setText("");
        // Pasting 70 characters into an empty field keeps 60 of them, the length of substring(10)
        // of a 70-character string.
        type(address, seventy.replace('楼', '号'));   // pasted
        assertEquals(seventy.substring(10).replace('楼', '号'), address.getText().toString());
    }

    @Test
    public void anEditFormWithoutItsRowSavesANewAddress() throws Exception {
        String mobile = member(true);
        // Edit mode without a row extra must still save, creating a new address.
        Intent edit = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddEditActivity.class).putExtra("comForm", "edit");
        save(Robolectric.buildActivity(AddEditActivity.class, edit).setup().get(), "李四", mobile, "一号楼");
        assertEquals("一号楼", addresses().getJSONObject(0).getString("address"));
    }

    /** Types text at the end of the field, as the keyboard does. */
    static void type(EditText field, String text) {
        // The cursor moves to the end first, so the insertion reaches the field's input checks as
        // typing at the end would.
        field.setSelection(field.length());
        field.getText().insert(field.length(), text);
    }

    @Test
    public void theOnlyAddressIsTheDefault() throws Exception {
        String mobile = member(true);
        AddEditActivity first = addForm(0);
        // With dataNum 0 the default switch cannot be tapped, and the first save is stored as
        // default.
        assertFalse("the switch is locked on", first.findViewById(R.id.switch1).isClickable());
        save(first, "李四", mobile, "一号楼");
        assertEquals("Y", addresses().getJSONObject(0).getString("defaltAddress"));

        // The server's row is converted to AddressInfo.Rows with Gson and passed as the row extra,
        // with dataNum 1.
        Intent edit = new Intent(first, AddEditActivity.class).putExtra("comForm", "edit").putExtra("dataNum", 1)
                .putExtra("row", new com.google.gson.Gson().fromJson(addresses().getJSONObject(0).toString(), AddressInfo.Rows.class));
        AddEditActivity only = Robolectric.buildActivity(AddEditActivity.class, edit).setup().get();
        // Editing the only address hides its default option, and saving keeps it as the default.
        assertEquals("its default row is hidden", View.GONE, only.findViewById(R.id.relativie_addres).getVisibility());
        save(only, "李四", mobile, "二号楼");
        assertEquals("Y", addresses().getJSONObject(0).getString("defaltAddress"));

        AddEditActivity second = addForm(1);
        assertTrue(second.findViewById(R.id.switch1).isClickable());
        // Tapping the switch on a second address makes it the default: the server lists it first,
        // and the earlier address drops to N.
        second.findViewById(R.id.switch1).performClick();
        save(second, "王五", "13900000000", "三号楼");
        assertEquals("王五", addresses().getJSONObject(0).getString("consignee"));
        assertEquals("N", addresses().getJSONObject(1).getString("defaltAddress"));
    }
}
