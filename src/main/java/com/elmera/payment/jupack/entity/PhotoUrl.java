package com.elmera.payment.jupack.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PhotoUrl implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private Bitmap mBitmap ;//位图对象	
	private String localUrl; //图片地址

	/**
	 * Pairs an in-memory bitmap with its local path; neither argument is checked for null.
	 */
	public PhotoUrl(Bitmap bitmap,String url){
		this.mBitmap = bitmap;
		this.localUrl = url;
	}
	
	/**
	 * @return the mBitmap
	 */
	public Bitmap getmBitmap() {
		return mBitmap;
	}



	/**
	 * @param mBitmap the mBitmap to set
	 */
	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}



	/**
	 * @return the localUrl
	 */
	public String getLocalUrl() {
		return localUrl;
	}



	/**
	 * @param localUrl the localUrl to set
	 */
	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}


	
}
