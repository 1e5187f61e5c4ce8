/*
 * Downloads an image over HTTP on a background thread, shows it in one or two ImageViews and
 * caches it as a PNG in a fixed folder. doInBackground fills the fields from its parameters and
 * returns the raw bytes, or null on any failure. onPostExecute then decodes the bytes on the UI
 * thread and shows a placeholder if decoding fails. Only after a successful decode does it write
 * the file named by the third parameter.
 */
package com.elmera.payment.jupack.common.net;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.elmera.payment.jupack.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageAsyncDownLoad extends AsyncTask<Object, Object, Object>{
	
    @SuppressLint("SdCardPath")
    public static final String IMG_DIR = "/sdcard/fuzhifu/images/";
	ImageView image;
	ImageView image2;
	int taskId;
	String filename ="";
	/**
	 * Parameters in order are an Integer task id, a URL string, a file name, the target ImageView,
	 * and a second ImageView that is read only when the task id is 2.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		try {
			taskId = (Integer) params[0];
			URL url = new URL((String) params[1]);
			filename = (String) params[2];
			image = (ImageView) params[3];
			if(taskId == 2) {
				image2 = (ImageView) params[4];
			}
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			InputStream inStream = conn.getInputStream();

			Log.i("FullPay", "下载图片"+conn.getResponseCode());
			// Any status other than 200 falls through to return null, which leaves the views
			// untouched.
			if (conn.getResponseCode() == 200) {
				return readStream(inStream);
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		byte[] data = (byte[]) result;
		if(data != null) {
			Bitmap mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Bytes that do not decode as an image show the placeholder and are not saved.
			if(mBitmap == null) {
				image.setImageResource(R.drawable.home_ic_head);
			} else {
				image.setImageBitmap(mBitmap);
				if(taskId == 2) {
					image2.setImageBitmap(mBitmap);
				}
				try {
					saveFile(mBitmap);
				}catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	
	public void saveFile(Bitmap bm) throws IOException {
		File fileDir = new File(IMG_DIR);
	    if (!fileDir.exists()) {
	    	fileDir.mkdirs();
	    }
	    File myCaptureFile = new File(fileDir, filename);
	    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
	    // PNG is lossless, so the quality value 80 has no effect.
	    bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
	    bos.flush();
	    bos.close();

	}

}
