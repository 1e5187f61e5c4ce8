/*
 * Saves a string to a named file in the jiukuaijiu folder on external storage and reads it back
 * whole; both calls find the path through getCacheFile.
 */
package com.elmera.payment.jupack.fragment;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static void savaData(String filename, String data) {
		File saveFile = getCacheFile(filename);
		// FileOutputStream truncates, so each save replaces the earlier content; any failure is
		// only logged.
		try (OutputStream os = new FileOutputStream(saveFile)) {
			os.write(data.getBytes());
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getData(String filename) {
		String json = null;
		File saveFile = getCacheFile(filename);
		try (InputStream is = new FileInputStream(saveFile)) {
			// Reads in chunks of up to 2048 bytes: a 5000-byte file can take reads of 2048, 2048
			// and 904 before read returns -1.
			byte[] by = new byte[2048];
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			while (true) {
				int len = is.read(by);
				if (len == -1) {
					break;
				}
				os.write(by, 0, len);
			}
			json = os.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null when the file is missing or cannot be read.
		return json;
	}

    private static File getCacheFile(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), "jiukuaijiu");
        File saveFile = new File(file, name);
        // mkdirs runs on every lookup and its result is not checked; an existing folder is left as
        // it is.
        saveFile.getParentFile().mkdirs();
        return saveFile;
    }

}
