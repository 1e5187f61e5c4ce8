/*
 * Shows the signed-in member's head image and uploads a new one picked from the gallery. The image
 * URL is built from the url_debug string, a fixed path, and MobileService.getContent applied to
 * the member number, and Picasso loads it. A picked image is copied into the cache and its path is
 * handed to a MutiTask upload along with the JSON from service.photoUpload. MyResultCallback then
 * reads the server reply. uploadFile is shared between onActivityResult and that callback, so the
 * callback depends on it being set before the upload starts.
 */
package com.elmera.payment.jupack.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.AsyncTaskCallback;
import com.elmera.payment.jupack.common.net.MobileService;
import com.elmera.payment.jupack.common.net.child.MutiTask;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 头像: shows the member's head image and uploads a new one picked from the gallery.
 */
@EActivity(R.layout.activity_user_photo)
public class UserPhotoActivity extends BaseActivity {
	/**
	 * The request code that onActivityResult matches; results for any other code are ignored.
	 */
	static final int PICK_PHOTO_REQUEST = 1;

	@ViewById
	ImageView ivBack, ivPhoto;
	@ViewById
	TextView tvTitle;
	@ViewById
	Button btChoosePhoto;

	/** The picked image, copied into the cache so it can be sent as a file. */
	File uploadFile;

	/**
	 * Runs after view injection, so tvTitle, ivBack and ivPhoto are non-null from here on.
	 */
	@AfterViews
	void initView() {
		tvTitle.setText(R.string.user_photo_title);
		ivBack.setVisibility(View.VISIBLE);
		loadPhoto();
	}

	void loadPhoto() {
		// Without a member there is no member number to build the URL from, so ivPhoto is left as
		// the layout draws it.
		if (appContext.getPersonMember() == null) {
			return;
		}
		// 头像地址: url_debug + headImage.do? + 编码后的参数
		String photoUrl = getString(R.string.url_debug);
		photoUrl += "/member/headImage.do?";
		photoUrl += new MobileService(this).getContent(appContext.getPersonMember().memberNo);
		// The placeholder is shown until the download finishes.
		Picasso.with(this).load(photoUrl).placeholder(R.drawable.home_ic_head).into(ivPhoto);
	}

	@Click
	void ivBack() {
		finish();
	}

	@Click
	void btChoosePhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// The picked image comes back to onActivityResult as a content Uri in data.
		startActivityForResult(intent, PICK_PHOTO_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel, another request, or a result with no Uri all end here silently.
		if (requestCode != PICK_PHOTO_REQUEST || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		// Every pick uses the same file name, which is why the success branch invalidates
		// Picasso's cache for this file.
		uploadFile = ViewUtil.copyToCache(this, data.getData(), "head_upload.jpg");
		if (uploadFile == null) {
			ViewUtil.showShortToast(this, getString(R.string.user_photo_file_error));
			return;
		}
		postUploadPhoto(uploadFile.getAbsolutePath());
	}

	void postUploadPhoto(String path) {
		JSONObject json = service.photoUpload();
		String toDo = "/member/uploadHeadImage.do";
		MutiTask task = new MutiTask(this, new MyResultCallback());
		// 第4个参数为上传的文件路径
		task.execute(0, toDo, json, new String[] { path }, null);
		// stopProgress at the start of resultOperate closes this on every branch.
		showProgress();
	}

	class MyResultCallback implements AsyncTaskCallback {
		@Override
		public void resultOperate(int taskId, String result, Object extras) {
			stopProgress();
			// A null result is treated as a network failure.
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					// getBoolean throws if "result" is missing or not a boolean, which lands in
					// the catch and shows the json_exception toast.
					if (obj.getBoolean("result")) {
						ViewUtil.showShortToast(UserPhotoActivity.this, getString(R.string.user_photo_upload_success));
						// 显示刚上传的图片; the cache file keeps one name, so drop Picasso's cached copy first
						Picasso picasso = Picasso.with(UserPhotoActivity.this);
						picasso.invalidate(uploadFile);
						picasso.load(uploadFile).placeholder(R.drawable.home_ic_head).into(ivPhoto);
					} else {
						String errorInfo = obj.getString("errorMessage");
						String errorCode = obj.getString("errorCode");
						showResultDialog(errorCode, "", errorInfo, "", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewUtil.showShortToast(UserPhotoActivity.this, getString(R.string.json_exception));
				}
			} else {
				ViewUtil.showShortToast(UserPhotoActivity.this, getString(R.string.http_exception));
			}
		}
	}
}
