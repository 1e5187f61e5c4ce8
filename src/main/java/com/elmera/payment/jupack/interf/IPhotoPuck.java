package com.elmera.payment.jupack.interf;

/**
 * 选择照片回调: PhotoAdapter calls it when the add tile is tapped.
 */
public interface IPhotoPuck {
	/** 打开相册或相机选取一张照片 */
	void openPuck();
}
