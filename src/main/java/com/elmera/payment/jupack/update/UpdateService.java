/*
 * Runs as an IntentService, so onHandleIntent works on a background thread and the service stops
 * itself once its queue is empty. onHandleIntent reads the extras, posts an ongoing notification,
 * then calls downLoadFile, which streams the response to disk and pushes progress through the
 * shared manager and builder fields; those two fields must be set before downLoadFile runs. The
 * returned file then picks one of two final notifications: one that opens the installer, or a
 * failure message.
 */
package com.elmera.payment.jupack.update;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.elmera.payment.jupack.AppConfig;
import com.elmera.payment.jupack.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 版本更新: downloads the apk at the extra updateUrl, shows the progress in a notification under
 * the title of the extra titleId, opens the installer when done, then stops itself.
 */
public class UpdateService extends IntentService {
	/**
	 * One id is used for every notify call, so each update replaces the same notification instead
	 * of stacking new ones.
	 */
	static final int NOTIFY_ID = 0x1001;

	NotificationManager manager;
	NotificationCompat.Builder builder;

	public UpdateService() {
		super("UpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String updateUrl = intent.getStringExtra("updateUrl");
		// A missing titleId falls back to the app name; a missing or empty updateUrl ends the
		// request before any notification is posted.
		int titleId = intent.getIntExtra("titleId", R.string.app_name);
		if (updateUrl == null || updateUrl.length() == 0) {
			return;
		}
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(getString(titleId))
				.setContentText(getString(R.string.update_downloading))
				.setOngoing(true)
				.setProgress(100, 0, false);
		manager.notify(NOTIFY_ID, builder.build());

		File file = null;
		try {
			// Any exception, including a non-200 status, leaves file null and leads to the failure
			// notification below.
			file = downLoadFile(updateUrl, AppConfig.APP_FILENAME);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Clears the ongoing flag and removes the progress bar in both outcomes, so the final
		// notification can be swiped away or dismissed by a tap.
		builder.setOngoing(false).setProgress(0, 0, false).setAutoCancel(true);
		if (file != null) {
			// 下载完成，打开安装界面
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// NEW_TASK is needed because the activity is started from a service context rather
			// than from an activity.
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The content intent lets a tap on the notification open the installer again later,
			// for example when the direct start below fails or the installer is dismissed.
			builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
					.setContentText(getString(R.string.update_download_finished))
					.setContentIntent(PendingIntent.getActivity(this, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			manager.notify(NOTIFY_ID, builder.build());
			try {
				startActivity(installIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			builder.setSmallIcon(android.R.drawable.stat_notify_error)
					.setContentText(getString(R.string.update_download_failed));
			manager.notify(NOTIFY_ID, builder.build());
		}
	}

	/**
	 * Downloads url into fileName under AppConfig.FUZHIFU_DIR (the app's external files dir when that
	 * can't be made), from the start, replacing an older file.
	 */
	File downLoadFile(String url, String fileName) throws Exception {
		File fileDir = new File(AppConfig.FUZHIFU_DIR);
		// Falls back to the external files dir and then the cache dir, so the configured path is
		// kept only when that directory exists or can be created.
		if (!fileDir.isDirectory() && !fileDir.mkdirs()) {
			fileDir = getExternalFilesDir(null);
			if (fileDir == null) {
				fileDir = getCacheDir();
			}
		}
		File file = new File(fileDir, fileName);
		// The old file is deleted first, so every download starts from zero; there is no resume.
		if (file.exists()) {
			file.delete();
		}

		InputStream is = null;
		FileOutputStream fos = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new RuntimeException("status " + response.getStatusLine().getStatusCode());
			}
			HttpEntity entity = response.getEntity();
			// Content length is negative when the server doesn't send it, which switches the
			// notification to an indeterminate bar below.
			long totalSize = entity.getContentLength();
			is = entity.getContent();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			if (totalSize <= 0) {
				// 未知大小，显示不确定进度
				builder.setProgress(0, 0, true);
				manager.notify(NOTIFY_ID, builder.build());
			}
			fos = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int readsize;
			long currentSize = 0;
			int lastProgress = 0;
			while ((readsize = is.read(buf)) != -1) {
				fos.write(buf, 0, readsize);
				currentSize += readsize;
				// 进度每变化一个百分点才刷新通知
				if (totalSize > 0) {
					// Long arithmetic keeps currentSize * 100 from overflowing. With a totalSize
					// of 2,000,000, progress reaches 1 after 20,000 bytes, so the notification
					// updates at most about 100 times rather than once per 4 KB buffer.
					int progress = (int) (currentSize * 100 / totalSize);
					if (progress > lastProgress) {
						lastProgress = progress;
						builder.setProgress(100, progress, false);
						manager.notify(NOTIFY_ID, builder.build());
					}
				}
			}
			return file;
		} catch (Exception e) {
			// 不留下下载了一半的文件
			if (fos != null) {
				// Closing before the delete releases the handle on the partial file. fos is nulled
				// so the finally block doesn't close it again, and the exception is rethrown to
				// onHandleIntent.
				fos.close();
				fos = null;
			}
			file.delete();
			throw e;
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
