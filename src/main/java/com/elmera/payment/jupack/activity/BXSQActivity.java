/*
 * Repair request form. On start it fills the mobile field from the logged-in member and asks the
 * server for the company list; the reply fills the spinner and the parallel companyNos list.
 * Picked images are copied to cache files and shown as thumbnails in the grid, and their local
 * paths are sent with the form in one request. One callback class handles both requests by task
 * id, and a successful submit opens the result screen and closes this one. decodeSmall and
 * showCompanies are static and are also used by FXSQActivity.
 */
package com.elmera.payment.jupack.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.adapter.PhotoAdapter;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.child.ACLogOut;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.PhotoUrl;
import com.elmera.payment.jupack.interf.IPhotoPuck;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报修申请: company, mobile, fault content and photos, sent to /repair/repair.do.
 */
public class BXSQActivity extends BaseActivity implements View.OnClickListener, IPhotoPuck {

    static final int PICK_PHOTO_REQUEST = 1;
    static final int MAX_PHOTOS = 6;
    /**
     * Task ids go to MutiTask and come back to MyResultCallback, which uses them to tell the two
     * replies apart.
     */
    static final int TASK_COMPANY = 1;
    static final int TASK_REPAIR = 2;

    LinearLayout wyBack;
    Spinner sp_company;
    EditText et_mobile, et_content;
    GridView gv_photo;
    Button bt_submit;

    PhotoAdapter photoAdapter;
    List<PhotoUrl> photos = new ArrayList<PhotoUrl>();
    /** companyNo of each spinner row, in the same order as the names */
    List<String> companyNos = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bx_sq);
        init();
    }

    void init() {
        wyBack = (LinearLayout) findViewById(R.id.wyBack);
        sp_company = (Spinner) findViewById(R.id.sp_company);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_content = (EditText) findViewById(R.id.et_content);
        gv_photo = (GridView) findViewById(R.id.gv_photo);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        wyBack.setOnClickListener(this);
        bt_submit.setOnClickListener(this);

        photoAdapter = new PhotoAdapter(this);
        photoAdapter.setIPhotoPuckOnClickListener(this);
        photoAdapter.setData(photos);
        gv_photo.setAdapter(photoAdapter);

        // getPersonMember re-reads local preferences on each call. A null member leaves the field
        // empty for the user to fill.
        if (appContext.getPersonMember() != null && appContext.getPersonMember().mobile != null) {
            et_mobile.setText(appContext.getPersonMember().mobile);
        }
        findCompanyList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wyBack:
                finish();
                break;
            case R.id.bt_submit:
                repair();
                break;
        }
    }

    // 获取公司列表
    void findCompanyList() {
        MutiTask task = new MutiTask(this, new MyResultCallback());
        task.execute(TASK_COMPANY, "/repair/companyList.do", service.findCompanyList(), null, null);
        // Shown after the task starts and hidden at the top of the callback on every reply.
        showProgress();
    }

    // 提交报修，照片随请求一起上传
    void repair() {
        int pos = sp_company.getSelectedItemPosition();
        String mobile = et_mobile.getText().toString().trim();
        String content = et_content.getText().toString().trim();
        // This also catches a company list that hasn't arrived or came back empty, since
        // companyNos is then empty and no position is valid.
        if (pos < 0 || pos >= companyNos.size()) {
            ViewUtil.showShortToast(this, getString(R.string.form_company_empty));
            return;
        }
        // Only the exact length is checked: ten or twelve characters are rejected, and digits are
        // not checked.
        if (mobile.length() != 11) {
            ViewUtil.showShortToast(this, getString(R.string.mobile_length_error));
            return;
        }
        if (content.length() == 0) {
            ViewUtil.showShortToast(this, getString(R.string.repair_content_empty));
            return;
        }
        // Stays null when no photos were picked, so the request goes without files.
        String[] paths = null;
        if (photos.size() > 0) {
            paths = new String[photos.size()];
            for (int i = 0; i < photos.size(); i++) {
                paths[i] = photos.get(i).getLocalUrl();
            }
        }
        // pos indexes companyNos directly because showCompanies adds numbers and names in the same
        // loop order.
        JSONObject json = service.repair(companyNos.get(pos), mobile, content);
        MutiTask task = new MutiTask(this, new MyResultCallback());
        task.execute(TASK_REPAIR, "/repair/repair.do", json, paths, null);
        showProgress();
    }

    @Override
    public void openPuck() {
        // With six photos already picked, the picker is not opened.
        if (photos.size() >= MAX_PHOTOS) {
            ViewUtil.showShortToast(this, getString(R.string.form_photo_max));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_PHOTO_REQUEST || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The picked content URI is copied to a timestamp-named cache file, so a plain path exists
        // for the thumbnail and the upload.
        File file = ViewUtil.copyToCache(this, data.getData(), "repair_" + System.currentTimeMillis() + ".jpg");
        Bitmap bitmap = file == null ? null : decodeSmall(file.getAbsolutePath());
        if (bitmap == null) {
            ViewUtil.showShortToast(this, getString(R.string.user_photo_file_error));
            return;
        }
        // The thumbnail is for the grid. The cache path is what repair later uploads.
        photos.add(new PhotoUrl(bitmap, file.getAbsolutePath()));
        photoAdapter.setData(photos);
    }

    /** Decodes a thumbnail no wider or taller than about 200 px. */
    static Bitmap decodeSmall(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // The first pass only reads the size and decodes no pixels.
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // The sample doubles while both halved sides stay at least 200 px. For 1000 x 800 it
        // becomes 2 (500 x 400 fits), then 4 (250 x 200 fits), and stops before 8 (125 < 200), so
        // the thumbnail is about 250 x 200. A file that isn't an image decodes to null, which the
        // callers report as a file error.
        while (opts.outWidth / (sample * 2) >= 200 && opts.outHeight / (sample * 2) >= 200) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** Fills the company spinner from companyList's returnObject: [{"companyNo", "companyName"}, ...]. */
    static void showCompanies(Context context, Spinner spinner, JSONArray array, List<String> companyNos) throws JSONException {
        List<String> names = new ArrayList<String>();
        // Cleared first so a repeated reply replaces the rows instead of appending to them.
        companyNos.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject company = array.getJSONObject(i);
            // getString throws on a missing key, and the callback's catch turns that into the JSON
            // error toast.
            companyNos.add(company.getString("companyNo"));
            names.add(company.getString("companyName"));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    class MyResultCallback implements AsyncTaskCallback {

        @Override
        public void resultOperate(int taskId, String result, Object extras) {
            ACLogOut.LogV("报修：" + result);
            // Hidden before any branch, so the progress indicator goes away on network, server and
            // parse errors alike.
            stopProgress();
            if (result == null) {
                ViewUtil.showShortToast(BXSQActivity.this, getString(R.string.http_exception));
                return;
            }
            try {
                JSONObject obj = new JSONObject(result);
                // A false result shows the server's errorCode and errorMessage in a dialog and
                // leaves the form as it is.
                if (!obj.getBoolean("result")) {
                    String errorInfo = obj.getString("errorMessage");
                    String errorCode = obj.getString("errorCode");
                    showResultDialog(errorCode, "", errorInfo, "", null);
                    return;
                }
                // Any other task id is the submit reply: the result screen opens and the form
                // closes, so Back doesn't return to it.
                if (taskId == TASK_COMPANY) {
                    showCompanies(BXSQActivity.this, sp_company, obj.getJSONArray("returnObject"), companyNos);
                } else {
                    startActivity(new Intent(BXSQActivity.this, BXResultActivity.class));
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ViewUtil.showShortToast(BXSQActivity.this, getString(R.string.json_exception));
            }
        }
    }
}
