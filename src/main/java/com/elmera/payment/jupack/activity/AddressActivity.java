/*
 * Lists the member's saved addresses and lets the user add one, delete one or make one the
 * default. Every request goes through MutiTask with a shared MyResultCallback type, told apart by
 * task id: 0 sets the default, 1 deletes, 2 loads the list. The list reloads in onResume and after
 * each successful change, and each load stores the row count in index, which the add button passes
 * to AddEditActivity. Row actions arrive from AddressAdapter through the IAddressOption listener
 * registered in onCreate.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.adapter.AddressAdapter;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.AddressInfo;
import com.elmera.payment.jupack.interf.IAddressOption;

import org.json.JSONObject;

/**
 * 地址管理 跨页面
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener {

    ImageView ivBack; // 返回图片
    TextView tvTitle; // 标题
    public final String TITLE = "我的地址"; // 标题字符
    LinearLayout address_linear; // 点击添加地址的控件
    LinearLayout empty; // addlistview的空视图
    ListView mListView; // 地址列表
    AddressAdapter adapter; // 地址列表适配器

    /**
     * Changed only by a list response, so it stays 0 until the first load completes. A tap on add
     * before then tells AddEditActivity that the list is empty.
     */
    public int index = 0; // 地址列表数据的个数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_activity);
        // 初始化AddressAdapter的接口
        AddressAdapter.setOnListener(new IAddressOption() {

            @Override
            public void iUpdate(AddressInfo.Rows row) {
                updateAddress(row);
            }

            @Override
            public void iDelete(long id) {
                deleteAddress(id);
            }
        });
        init();
    }

    /**
     * 初始化视图
     */
    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        mListView = (ListView) findViewById(R.id.address_listview);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        address_linear = (LinearLayout) findViewById(R.id.address_linear);
        empty = (LinearLayout) findViewById(R.id.empty);

        tvTitle.setText(TITLE);
        ivBack.setOnClickListener(this);
        address_linear.setOnClickListener(this);

        adapter = new AddressAdapter(this);
        mListView.setAdapter(adapter);

        // The empty layout replaces the list whenever the adapter holds no rows.
        mListView.setEmptyView(empty); // 设置空视图
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and again on return from AddEditActivity, so a saved address appears
        // without a manual refresh.
        queryAddress(); // 查询地址
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.address_linear: // 添加按钮
                Intent intent = new Intent(this, AddEditActivity.class);
                // These keys match AddEditActivity's key and countKey fields.
                intent.putExtra("comForm", "add"); //添加新地址
                intent.putExtra("dataNum", index); // 传递地址个数
                startActivity(intent);
                break;
            case R.id.ivBack: // 返回按钮
                finish();
                break;
        }

    }

    /**
     * 设置为默认
     *
     * @param info
     */
    void updateAddress(AddressInfo.Rows info) {
        //获取信息
        JSONObject json = service.setDefualt(info.getId());
        // 传到对应接口
        String toDo = "/address/setDefaultAddress.do";
        // Only the row id is sent; a successful reply triggers a reload that shows the new
        // default.
        MutiTask task = new MutiTask(this, new MyResultCallback());
        // 执行
        task.execute(0, toDo, json, null, null);
        showProgress(); //显示进度条
    }

    /**
     * 删除地址
     *
     * @param id
     */
    void deleteAddress(long id) {
        JSONObject json = service.deleteAddress(id); // 获取id参数
        String toDo = "/address/deleteAddress.do"; // 传到接口
        MutiTask task = new MutiTask(this, new MyResultCallback());
        task.execute(1, toDo, json, null, null);
        showProgress(); // 显示进度条

    }

    /**
     * 查询地址
     */
    void queryAddress() {
        JSONObject json = service.addressList(); // 获取列表数据
        String toDo = "/address/addressList.do";
        MutiTask task = new MutiTask(this, new MyResultCallback());
        task.execute(2, toDo, json, null, null);
        showProgress();
    }

    /**
     * 处理地址接口的网络回调
     */
    class MyResultCallback implements AsyncTaskCallback {

        @Override
        public void resultOperate(int taskId, String result, Object extras) {
            // Progress is hidden before any branch runs. After a delete or a default change, the
            // reload shows it again until the list arrives.
            stopProgress(); //　停止进度条
            ACLogOut.LogV(result);
            if (result != null) {
                try {
                    // 初始化对象
                    JSONObject obj = new JSONObject(result);
                    boolean bresult = obj.getBoolean("result");
                    if (bresult) {
                        if (taskId == 2) { // 拿到数据，更新UI
                            // returnObject is read as a string and parsed by Gson into
                            // AddressInfo. A parse failure lands in the catch and shows the JSON
                            // error toast.
                            String jsonObject = obj.getString("returnObject");
                            Gson gson = new Gson();
                            AddressInfo addressInfo = gson.fromJson(jsonObject, AddressInfo.class);
                            // 将当前的地址对象rows数据的总个数赋值给index
                            index = addressInfo.rows.size();
                            // 将解析数据映射给adapter的实体集合加载数据
                            adapter.setData(addressInfo.rows);
                        } else if (taskId == 1) { // 删除地址类型
                            ViewUtil.showShortToast(AddressActivity.this, "删除成功!");
                            queryAddress(); //查询地址
                        } else { //更改默认地址类型
                            queryAddress(); // 查询地址
                        }

                    } else {
                        // A false result must carry errorMessage and errorCode. If either is
                        // missing, getString throws and the catch shows the JSON error toast
                        // instead.
                        String errorInfo = obj.getString("errorMessage");
                        String errorCode = obj.getString("errorCode");
                        showResultDialog(errorCode, "", errorInfo, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewUtil.showShortToast(AddressActivity.this, getString(R.string.json_exception));
                }
            } else {
                ViewUtil.showShortToast(AddressActivity.this, getString(R.string.http_exception));
            }
        }
    }

}
