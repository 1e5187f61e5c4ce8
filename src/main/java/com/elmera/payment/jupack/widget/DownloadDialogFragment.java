package com.elmera.payment.jupack.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.child.SharedPreferencesUtil;
import com.elmera.payment.jupack.common.util.ViewUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class DownloadDialogFragment extends DialogFragment {


	private static final int LOADING = 0;
	private static final int FINISHED = 1;
	SeekBar upgradeProgress;
	static String mTitle;
	static String mMessage;
	static String mUpdateUrl;
	AsyncDownloadTask task;

	public static DownloadDialogFragment newInstance(String title, String message,
			String updateUrl) {
		DownloadDialogFragment frag = new DownloadDialogFragment();
		frag.setCancelable(false);
		// Kept over a rotation, so the download it started reports to it in the new activity.
		frag.setRetainInstance(true);
		mTitle = title;
		mMessage = message;
		mUpdateUrl = updateUrl;
		return frag;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		// 引用 dialog_download.xml
		View view = inflater.inflate(R.layout.dialog_download, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvText = (TextView) view.findViewById(R.id.tvMessage);
		tvTitle.setText(mTitle);
		tvText.setText(mMessage);

		upgradeProgress = (SeekBar) view.findViewById(R.id.upgradeProgress);
		dialog.setContentView(view);
		// The dialog is built again after a rotation; the download already running goes on.
		if (task == null) {
			task = new AsyncDownloadTask();
			task.execute(mUpdateUrl, getString(R.string.app_name)+".apk");
		}

		return dialog;
	}

	@Override
	public void onDestroyView() {
		// On a rotation the kept fragment's dialog is closed here; without its dismiss message that
		// does not also remove the fragment from the new activity.
		if (getDialog() != null) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	class AsyncDownloadTask extends AsyncTask {
		// Taken when the task is made: getActivity() is null for the moment a rotation moves the
		// fragment to the new activity, and the download goes on meanwhile.
		final Context context = getActivity().getApplicationContext();

		@Override
		protected Object doInBackground(Object... params) {
			String url = (String) params[0];
			String fileName = (String) params[1];
			Object file = null;
			try {
				file = downLoadFile(url, fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return file;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Its activity was recreated with a fragment of its own, so there is none to go on from.
			if (getActivity() == null) {
				return;
			}
			if (result != null) {
				Uri uri = Uri.fromFile((File) result);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(installIntent);
				getActivity().finish();
			} else {
				ViewUtil.showShortToast(getActivity(), "下载失败，请稍后重试");
				getActivity().finish();
			}

		}
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			Message msg = (Message) values[0];
			upgradeProgress.setProgress(msg.arg1);
		}
		public File downLoadFile(String url, String fileName) throws Exception {
			// 獲取一個現有的文件夾類
			File fileDir = new File("/sdcard/fuzhifu/");
			if (!fileDir.isDirectory()) {
				fileDir.mkdirs();
			}

			// 創建一個本地的文件對像
			File file = new File("/sdcard/fuzhifu/", fileName);
			// With no total size saved for this url, the file is left from a finished download or
			// from another update's, so it is not resumed.
			if ((Long) SharedPreferencesUtil.getData(context, url, 0L) == 0) {
				file.delete();
			}
			if (!file.exists()) {
				file.createNewFile();
			}

			InputStream is = null;
			RandomAccessFile fos = null;

			try {
				long currentSize = file.length();

				// 创建一个Httpclient对象，从已下载的位置继续请求
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet request = new HttpGet(url);
				Header header_size = new BasicHeader("Range", "bytes="
						+ file.length() + "-");
				request.addHeader(header_size);
				HttpResponse response = httpclient.execute(request);
				int status = response.getStatusLine().getStatusCode();
				// 200 is the whole file, not the rest of it, so it is written from the start.
				if (status == 200) {
					currentSize = 0;
				} else if (status != 206) {
					throw new RuntimeException("status " + status);
				}
				// 讀取已保存的文件總大小
				long totalSize = (Long) SharedPreferencesUtil.getData(context, url, 0L);

				if (totalSize == 0) {
					totalSize = response.getEntity().getContentLength() + currentSize;
					SharedPreferencesUtil.saveData(context, url, totalSize);
				}

				// 獲取文件流
				is = response.getEntity().getContent();

				if (is == null) {
					throw new RuntimeException("stream is null");
				}

				fos = new RandomAccessFile(file, "rw");
				fos.seek(currentSize);

				int downloadCount = (int) (currentSize * 100 / totalSize);// 當前進度

				byte[] buf = new byte[1024];
				int readsize = 0;
				while ((readsize = is.read(buf)) != -1) {

					fos.write(buf, 0, readsize);
					currentSize += readsize;


					Message loadingmsg = new Message();
					loadingmsg.what = LOADING;
					loadingmsg.arg1 = downloadCount;

					if ((currentSize * 100 / totalSize - downloadCount) > 1) {
						downloadCount++;
					}
					publishProgress(loadingmsg);

				}
				// Finished: a later download does not take this file for one to resume.
				SharedPreferencesUtil.removeData(context, url);
				Message finishmsg = new Message();
				finishmsg.what = FINISHED;
				return file;

			} finally {
				if (is != null) {
					is.close();
				}

				if (fos != null) {
					fos.close();
				}
			}
		}
	}
	public int getInfo(){
		return Integer.parseInt ( SharedPreferencesUtil.getData(getActivity(), "downloadProgress",0).toString());
	}
	public void saveInfo(int position){
		SharedPreferencesUtil.saveData(getActivity(), "downloadProgress", position);

	}
}
