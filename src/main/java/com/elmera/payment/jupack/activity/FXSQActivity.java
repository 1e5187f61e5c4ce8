/*
 * Release-pass form with company, pass time, mobile, goods and optional photos. The company list
 * is fetched on start into the spinner and a parallel companyNos list, and BXSQActivity's static
 * helpers are reused for this and for thumbnails. Submitting checks the fields in order, then
 * either sends the form directly or first uploads the photos and sends the form only from the
 * upload's success reply. One callback dispatches on three task ids, and the pass reply opens the
 * result screen.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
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
import com.elmera.payment.jupack.widget.DateTimePickDialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 放行申请: company, pass time, mobile, goods and photos. The photos go first to
 * /repair/releasePassImage.do, then the form to /releasepass/releasePass.do.
 */
public class FXSQActivity extends BaseActivity implements View.OnClickListener, IPhotoPuck {

	static final int PICK_PHOTO_REQUEST = 1;
	/** FXActivity shows at most six images */
	static final int MAX_PHOTOS = 6;
	static final int TASK_COMPANY = 1;
	static final int TASK_IMAGE = 2;
	static final int TASK_PASS = 3;

	LinearLayout fxBack;
	Spinner sp_company;
	EditText et_pass_time, et_mobile, et_goods;
	GridView gv_photo;
	Button bt_submit;

	PhotoAdapter photoAdapter;
	List<PhotoUrl> photos = new ArrayList<PhotoUrl>();
	/** companyNo of each spinner row, in the same order as the names */
	List<String> companyNos = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fx_sq);
		init();
	}

	private void init() {
		fxBack = (LinearLayout) findViewById(R.id.fxBack);
		sp_company = (Spinner) findViewById(R.id.sp_company);
		et_pass_time = (EditText) findViewById(R.id.et_pass_time);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_goods = (EditText) findViewById(R.id.et_goods);
		gv_photo = (GridView) findViewById(R.id.gv_photo);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		fxBack.setOnClickListener(this);
		// Clicking the pass time field opens a date-time picker that writes into it.
		et_pass_time.setOnClickListener(this);
		bt_submit.setOnClickListener(this);

		photoAdapter = new PhotoAdapter(this);
		photoAdapter.setIPhotoPuckOnClickListener(this);
		photoAdapter.setData(photos);
		gv_photo.setAdapter(photoAdapter);

		if (appContext.getPersonMember() != null && appContext.getPersonMember().mobile != null) {
			et_mobile.setText(appContext.getPersonMember().mobile);
		}
		findCompanyList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fxBack:
			finish();
			break;

		case R.id.et_pass_time:
			new DateTimePickDialogUtil(this).dateTimePicKDialog(et_pass_time);
			break;

		case R.id.bt_submit:
			submit();
			break;

		default:
			break;
		}
	}

	// 获取公司列表
	private void findCompanyList() {
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(TASK_COMPANY, "/repair/companyList.do", service.findCompanyList(), null, null);
		showProgress();
	}

	private void submit() {
		int pos = sp_company.getSelectedItemPosition();
		// This also fails while the company list hasn't arrived or is empty, since companyNos is
		// then empty.
		if (pos < 0 || pos >= companyNos.size()) {
			ViewUtil.showShortToast(this, getString(R.string.form_company_empty));
			return;
		}
		// Checks run in field order and stop at the first failure, so each tap shows at most one
		// toast.
		if (et_pass_time.getText().toString().trim().length() == 0) {
			ViewUtil.showShortToast(this, getString(R.string.pass_time_empty));
			return;
		}
		if (et_mobile.getText().toString().trim().length() != 11) {
			ViewUtil.showShortToast(this, getString(R.string.mobile_length_error));
			return;
		}
		if (et_goods.getText().toString().trim().length() == 0) {
			ViewUtil.showShortToast(this, getString(R.string.pass_goods_empty));
			return;
		}
		// 有照片时先上传照片，成功后再提交申请
		if (photos.size() > 0) {
			uploadImages();
		} else {
			releasePass();
		}
	}

	// 上传放行照片
	private void uploadImages() {
		// Only reached with at least one photo, so the array is never empty.
		String[] paths = new String[photos.size()];
		for (int i = 0; i < photos.size(); i++) {
			paths[i] = photos.get(i).getLocalUrl();
		}
		MutiTask task = new MutiTask(this, new MyResultCallback());
		// The upload carries the files only. The form fields go in the second request.
		task.execute(TASK_IMAGE, "/repair/releasePassImage.do", service.releasePassImage(), paths, null);
		showProgress();
	}

	// 提交放行申请
	private void releasePass() {
		// The selection is read when this runs, which after an upload is when the upload reply
		// arrives.
		String companyNo = companyNos.get(sp_company.getSelectedItemPosition());
		JSONObject json = service.releasepass(companyNo,
				et_pass_time.getText().toString().trim(),
				et_mobile.getText().toString().trim(),
				et_goods.getText().toString().trim());
		MutiTask task = new MutiTask(this, new MyResultCallback());
		task.execute(TASK_PASS, "/releasepass/releasePass.do", json, null, null);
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
		// A timestamp-named cache copy gives the upload and the thumbnail a plain file path.
		File file = ViewUtil.copyToCache(this, data.getData(), "pass_" + System.currentTimeMillis() + ".jpg");
		Bitmap bitmap = file == null ? null : BXSQActivity.decodeSmall(file.getAbsolutePath());
		if (bitmap == null) {
			ViewUtil.showShortToast(this, getString(R.string.user_photo_file_error));
			return;
		}
		photos.add(new PhotoUrl(bitmap, file.getAbsolutePath()));
		photoAdapter.setData(photos);
	}

	class MyResultCallback implements AsyncTaskCallback {

		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			ACLogOut.LogV("放行申请：" + result);
			// Hidden first, so every reply ends the progress shown by its own request. releasePass
			// shows it again for the second step.
			stopProgress();
			if (result == null) {
				ViewUtil.showShortToast(FXSQActivity.this, getString(R.string.http_exception));
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				// A failed upload stops here with the error dialog, so the form is not sent after
				// a rejected upload.
				if (!obj.getBoolean("result")) {
					String errorInfo = obj.getString("errorMessage");
					String errorCode = obj.getString("errorCode");
					showResultDialog(errorCode, "", errorInfo, "", null);
					return;
				}
				switch (taskId) {
				case TASK_COMPANY:
					BXSQActivity.showCompanies(FXSQActivity.this, sp_company, obj.getJSONArray("returnObject"), companyNos);
					break;

				case TASK_IMAGE:
					// the server keeps the images for this member; FXActivity later reads their
					// addresses from releasePassApplyQuery's detail.addressList
					releasePass();
					break;

				case TASK_PASS:
					// Opens the result screen and closes the form so Back doesn't return to it.
					startActivity(new Intent(FXSQActivity.this, FXResultActivity.class));
					finish();
					break;
				}
			} catch (Exception e) {
				// Missing keys or a reply that isn't JSON end here with the parse-error toast.
				e.printStackTrace();
				ViewUtil.showShortToast(FXSQActivity.this, getString(R.string.json_exception));
			}
		}
	}
}
