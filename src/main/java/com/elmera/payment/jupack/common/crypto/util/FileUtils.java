/*
 * Stores and loads text strings as files in one folder under external storage. Both public methods
 * resolve the path through getCacheFile, which creates that folder first, so a read or write needs
 * no prior setup. Exceptions are printed and swallowed: a failed save gives the caller no signal,
 * and a failed read returns null.
 */
package com.elmera.payment.jupack.common.crypto.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	public static void savaData(String filename,String date){
		File file = getCacheFile(filename);
		try {
			OutputStream os = new FileOutputStream(file);
			os.write(date.getBytes());
			os.flush();
			os.close();
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	public static String getData(String filename){
		File file = getCacheFile(filename);
		String json = null;
		try { 
		    InputStream is = new FileInputStream(file);  
	        byte[] by = new byte[2048]; 
	        int len=0;
	        ByteArrayOutputStream os = new ByteArrayOutputStream(); 
	        while ((len=is.read(by))!=-1) {
	        	os.write(by, 0, len);
			} 
	         // Decodes the collected bytes with the platform default charset, the same one
	         // getBytes uses in savaData.
	         json = os.toString();
	         is.close();      
		} catch (Exception e) { 
			e.printStackTrace();
		} 
		return json;
	}
	private static File getCacheFile(String filename) {
		File dir = new File(Environment.getExternalStorageDirectory(),"jiukuaijiu");
		File file = new File(dir, filename);
		file.getParentFile().mkdirs();
		return file;
	}
	
}
