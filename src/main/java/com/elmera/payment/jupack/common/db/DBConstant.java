/*
 * Names the frequent-receiver table and the per-member row count that triggers eviction.
 */
package com.elmera.payment.jupack.common.db;

public class DBConstant {
	public static final String CURRENTPAY_RECEIVER = "current_payreceiver";
	public static final int CURRENTPAY_RECEIVER_MAX = 30;	
}
