/*
 * Shows a form for one shipping address (recipient name, phone, address text and a default flag)
 * and saves it to the server. The caller picks the mode through the "comForm" extra ("add" or
 * "edit") and passes the list size through "dataNum"; init fills the fields and the shared info
 * object from these. Save checks the three fields with checkedIsNull and copies them into info. It
 * then sends an update when info has a positive id, or an add otherwise, each through a MutiTask
 * whose MyResultCallback closes the screen on success. Text watchers cap the phone field at 12
 * characters and the address field at 60.
 */
package com.elmera.payment.jupack.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.db.DBProvider;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.AddressInfo;

import org.json.JSONObject;

/**
 * 新增/编辑地址类
 */
public class AddEditActivity extends BaseActivity implements View.OnClickListener {
    EditText etName;  //名字
    EditText etAdderss; // 地址
    EditText etMobile; // 手机

    ImageView imgSwitcher; // 开关
    RelativeLayout relativie_addres;
    // 头部
    TextView tvTitle;
    TextView tvSave;
    ImageView ivBack;

    /**
     * Extra keys read in init; AddressActivity writes the same keys, with "add" as the mode and
     * its list size as the count.
     */
    String key = "comForm"; //由其他页面跳转过来的UI标识
    String countKey = "dataNum"; //用于获取地址列表数据的个数
    /**
     * Read from the "dataNum" extra, and 0 when the extra is absent. It decides whether the
     * default switch can be turned off: with no saved address (add mode) or at most one (edit
     * mode), the address is forced to be the default.
     */
    int index = 0; //地址列表数据的个数

    /**
     * In add mode this is a fresh Rows. In edit mode it is the object deserialized from the "row"
     * extra, or a fresh Rows when there is none. On save, its id decides between update and add.
     */
    AddressInfo.Rows info; // 地址对象

    DBProvider dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_add_activity);

        dao = DBProvider.getInstance();

        init();

    }

    /**
     * 初始化视图
     */
    private void init() {
        tvSave = (TextView) findViewById(R.id.tvRight);
        tvSave.setOnClickListener(this);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        imgSwitcher = (ImageView) findViewById(R.id.switch1);
        relativie_addres = (RelativeLayout) findViewById(R.id.relativie_addres);
        imgSwitcher.setOnClickListener(this);

        etName = (EditText) findViewById(R.id.etName);
        etAdderss = (EditText) findViewById(R.id.etAddress);
        etAdderss.setSingleLine(false);  //设置可换行
        etAdderss.setHorizontallyScrolling(false);
        //运用监听器监听输入长度
        etAdderss.addTextChangedListener(new TextWatcher() {

            // Holds the text last reported to onTextChanged; afterTextChanged reads its length to
            // detect overflow.
            private CharSequence temp = ""; //监听前的文本
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            /**
             * 监听改变后的文本
             * @param s
             */
            @Override
            public void afterTextChanged(Editable s) {
                int editStart = etAdderss.getSelectionStart();  //光标开始位置
                int editEnd = etAdderss.getSelectionEnd();  //光标结束位置
                // Over 60 characters, the overflow just before the cursor is removed and the cursor
                // moves back by as much. The overflow is cut where the user typed, not at the end;
                // text set with the cursor before the overflow (e.g. at the start) loses its end.
                if (temp.length() > 60) { // 判断文本字符个数是否大于60
                    showResultDialog("5364", "", "最多不超过60个字!", "", null);
                    // Example: typing 2 characters into a 60-character text, with the cursor
                    // ending at 32, gives length 62 and over = 2. delete(30, 32) removes the two
                    // new characters and the cursor goes back to 30.
                    int over = temp.length() - 60;
                    // Without this jump the delete range would start below zero. Example: 70
                    // characters set while the cursor is at 0 give over = 10, so both ends move to
                    // 70 and delete(60, 70) is used instead.
                    if (editStart < over) editStart = editEnd = s.length();
                    s.delete(editStart - over, editEnd);
                    int tempSelection = editStart;
                    // setText runs this watcher again, but the text then has exactly 60
                    // characters, so the branch does not fire a second time. The cursor is placed
                    // afterwards because setText moves it.
                    etAdderss.setText(s);
                    etAdderss.setSelection(tempSelection - over);
                }
            }
        });

        etMobile = (EditText) findViewById(R.id.etMobile);
        //运用监听器监听输入长度
        etMobile.addTextChangedListener(new TextWatcher() {

            private CharSequence temp = ""; //监听前的文本
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            /**
             * 监听改变后的文本
             * @param s
             */
            @Override
            public void afterTextChanged(Editable s) {
                int editStart = etMobile.getSelectionStart();  //光标开始位置
                int editEnd = etMobile.getSelectionEnd();  //光标结束位置
                // Same trimming as the address watcher, with a 12-character limit. Because the
                // watcher is attached before init fills the field, a longer mobile number
                // prefilled from the member is cut and the dialog is shown too.
                if (temp.length() > 12) { // 判断文本字符个数是否大于12
                    showResultDialog("5364", "", "请输入正确的电话!", "", null);
                    int over = temp.length() - 12;
                    if (editStart < over) editStart = editEnd = s.length();
                    s.delete(editStart - over, editEnd);
                    int tempSelection = editStart;
                    etMobile.setText(s);
                    etMobile.setSelection(tempSelection - over);
                }
            }
        });

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // type is null when the extra is missing. info is assigned only in the "add" and "edit"
        // branches below, and onClick reads it.
        String type = getIntent().getStringExtra(key); // 获取UI标识
        index = getIntent().getIntExtra(countKey, 0); // 获取地址列表数据个数
        etAdderss.requestFocus(); // 设置焦点
        if ("add".equals(type)) { //添加界面
            tvTitle.setText("添加新地址");
            info = new AddressInfo.Rows(); //新添加一个实体对象
            if (appContext.getPersonMember() != null) { // 如果用户登陆了
                etName.setText(appContext.getPersonMember().memberName);
                etMobile.setText(appContext.getPersonMember().mobile);
            }
            // Example: opened from an empty list (dataNum 0), the new address is saved as the
            // default, and the switch is shown on and locked.
            if (index < 1) { //如果数据为0
                info.setDefaltAddress("Y"); // Y是默认地址
                // 将开关设置为不可点击
                imgSwitcher.setClickable(false);
                imgSwitcher.setBackgroundResource(R.drawable.setdefualt_on);
            } else { // 如果数据不为0 开关可以点击
                // With one or more addresses the switch is clickable. switchImg is not called in
                // add mode, so the image stays as the layout sets it, and the flag is whatever a
                // new Rows holds.
                imgSwitcher.setClickable(true);
            }
        }
        if ("edit".equals(type)) { //编辑界面
            tvTitle.setText("编辑地址");
            info = (AddressInfo.Rows) getIntent().getSerializableExtra("row"); // 获取到实体对象
            if (info != null) {
                etName.setText(info.getConsignee()); //获取名字
                etAdderss.setText(info.getAddress()); //获取地址
                etMobile.setText(info.getPhoneNo()); //获取电话
                switchImg(); //开关
            } else { // no row given: an empty form, saved as a new address
                info = new AddressInfo.Rows();
            }
            // Editing while the list has at most one address forces the flag to "Y", even when the
            // row arrived with "N", so the only address stays the default.
            if (index <= 1) { // 列表数据不超过1
                info.setDefaltAddress("Y");
                imgSwitcher.setClickable(false);
                imgSwitcher.setBackgroundResource(R.drawable.setdefualt_on);
            } else {
                imgSwitcher.setClickable(true);
            }

            // A default address cannot be turned off from this screen: the switch is locked and
            // the relativie_addres row is hidden.
            if ("Y".equals(info.getDefaltAddress())) {
                imgSwitcher.setClickable(false);
                relativie_addres.setVisibility(View.GONE);
            }
        }
        tvSave = (TextView) findViewById(R.id.tvRight);
        tvSave.setText("保存");


    }

    /**
     * 判断是否设置为默认地址
     */
    public void switchImg() {
        // "Y" shows the on image; any other value, including null, shows off.
        if ("Y".equals(info.getDefaltAddress())) {
            imgSwitcher.setBackgroundResource(R.drawable.setdefualt_on);

        } else {
            imgSwitcher.setBackgroundResource(R.drawable.setdefualt_off);
        }
    }

    /**
     * 检查输入的信息是否为空
     **/
    public boolean checkedIsNull() {
        // Checks name, then mobile, then address, each trimmed. Only the first empty one gets a
        // toast, and true means all three are filled.
        boolean filled = false;
        if (TextUtils.isEmpty(etName.getText().toString().trim())) {
            ViewUtil.showShortToast(this, "收件人不能为空!");
        } else if (TextUtils.isEmpty(etMobile.getText().toString().trim())) {
            ViewUtil.showShortToast(this, "收件人电话不能为空!");
        } else if (TextUtils.isEmpty(etAdderss.getText().toString().trim())) {
            ViewUtil.showShortToast(this, "收件人地址不能为空!");
        } else {
            filled = true;
        }
        return filled;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.switch1: // 开关图标
                // Any flag other than "Y", including null, toggles to "Y". This case is reached
                // only while init left the switch clickable.
                if ("Y".equals(info.getDefaltAddress())) { //是默认地址
                    info.setDefaltAddress("N");
                } else {
                    info.setDefaltAddress("Y");
                }
                switchImg();
                break;
            case R.id.ivBack: // 返回按钮
                finish();
                break;
            case R.id.tvRight: // 保存
                // Nothing is sent unless all three fields are filled. The trimmed texts overwrite
                // info's fields before the request body is built from them.
                if (checkedIsNull()) {
                    info.setConsignee(etName.getText().toString().trim());//收货人
                    info.setPhoneNo(etMobile.getText().toString().trim());//收货人电话
                    info.setAddress(etAdderss.getText().toString().trim());//收货人地址
                    // A positive id, as carried by an edited row, picks the update endpoint with
                    // task id 0; any other id adds a new address with task id 1.
                    if (info.getId() > 0) { //判断是否获取到了id
                        updateAddress(info); //更新地址
                    } else //就添加到地址
                    {
                        addAddress(info);
                    }
                }
                break;
        }

    }

    void updateAddress(AddressInfo.Rows info) {
        // The update body carries the row id; the add body built in addAddress does not.
        JSONObject json = service.updateAddress(info.getId(),
                info.getConsignee(),
                info.getPhoneNo(),
                info.getAddress(),
                info.getDefaltAddress());
        // 传到接口
        String toDo = "/address/updateAddress.do";
        MutiTask task = new MutiTask(this, new MyResultCallback());
        // Task id 0 lets the shared callback pick the update success message; addAddress uses 1
        // for the add message.
        task.execute(0, toDo, json, null, null);
        showProgress(); //显示进度条
    }

    void addAddress(AddressInfo.Rows info) {
        JSONObject json = service.addAddress(
                info.getConsignee(),
                info.getPhoneNo(),
                info.getAddress(),
                info.getDefaltAddress());
        // 传到接口
        String toDo = "/address/addAddress.do";
        MutiTask task = new MutiTask(this, new MyResultCallback());
        task.execute(1, toDo, json, null, null);
        showProgress();
    }

    // 接口返回结果回调接口
    class MyResultCallback implements AsyncTaskCallback {
        /**
         * A null result means the request failed and shows the HTTP error toast. A parse error, or
         * a missing result, errorMessage or errorCode key, is caught and shows the JSON error
         * toast.
         */
        @Override
        public void resultOperate(int taskId, String result, Object extras) {
            stopProgress(); //隐藏进度条
            ACLogOut.LogV(result);
            if (result != null) {
                try {
                    //初始化
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if (bresult) {
                        if (taskId == 0) {
                            ViewUtil.showShortToast(AddEditActivity.this, "更新地址成功!");
                        } else {
                            ViewUtil.showShortToast(AddEditActivity.this, "添加地址成功!");
                        }
                        // Closing on success returns to the caller; AddressActivity re-queries its
                        // list in onResume.
                        finish();
                    } else {
                        String errorInfo = obj.getString("errorMessage");
                        String errorCode = obj.getString("errorCode");
                        showResultDialog(errorCode, "", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(AddEditActivity.this, getString(R.string.json_exception));
                }
            } else {
                ViewUtil.showShortToast(AddEditActivity.this, getString(R.string.http_exception));
            }
        }
    }


}
