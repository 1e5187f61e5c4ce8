/*
 * Builds a QR code from the member's mobile and name, encrypted with `AESEncryptor` and tagged
 * with a prefix, then shows it. On request it saves the bitmap and registers the saved file with
 * the gallery.
 */
package com.elmera.payment.jupack.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.barcode.encode.EncodingHandler;
import com.google.zxing.WriterException;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.util.AESEncryptor;
import com.elmera.payment.jupack.common.util.ViewUtil;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_myqrcode)
public class UserQRCodeActivity extends BaseActivity {

	@ViewById
	ImageView ivQrCode,ivBack;
	@ViewById
	TextView tvTitle,btSaveAlbum;
	Bitmap qrCodeBitmap;
	boolean isShowOption;

	@AfterViews
	void initViews() {
		String s = generateContentString();

		try {
			// Only `WriterException` is caught here; on that path `qrCodeBitmap` stays null.
			qrCodeBitmap = EncodingHandler.createQRCode(s, 350);
			ivQrCode.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		// The directory is created here; `btSaveAlbum` later hands the gallery a file path inside
		// it.
		File file = new File("/sdcard/fuzhifu/");
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	@Click
	void ivBack() {
		finish();
	}
	
	@Click
	void btSaveAlbum(){
		// Saves the bitmap built in `initViews`; `updateGallery` receives the full path of the
		// file in the directory created there.
		ViewUtil.SaveBitmap(qrCodeBitmap, "qcode.png");
		ViewUtil.updateGallery("/sdcard/fuzhifu/qcode.png", UserQRCodeActivity.this);
		ViewUtil.showShortToast(this, "二维码保存成功");
	}

	/**
	 * The payload is "mobile|name", encrypted as a whole, and the prefix stays in plain text in
	 * front of the ciphertext. Returns null when no member is signed in.
	 */
	public String generateContentString() {
		StringBuffer s = new StringBuffer();
		if (appContext.getPersonMember() != null) {
			String name = appContext.getPersonMember().memberName;
			String mobile = appContext.getPersonMember().mobile;
			s.append(mobile).append("|").append(name);
			return ("[fzf]" + AESEncryptor.encryptString(s.toString()));
		}
		return null;
	}
}
