package com.elmera.payment.jupack.common.net;

/**
 * 异步任务回调
 */
public interface AsyncTaskCallback {
	/**
	 * 异步任务回调
	 * 
	 * @param resultCode
	 *            返回码
	 * @param methodName
	 *            方法名
	 * @param soap
	 *            返回数据
	 */
	void resultOperate(int resultCode, String methodName, Object soap);
}
