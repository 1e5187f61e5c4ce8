package com.elmera.payment.jupack.entity;

/**
 * 话费充值选项, parsed by Gson from telecomRechargeOptions. Amounts are kept as the server's text.
 */
public class RechargeInfo {
	private String id; // 充值选项id
	private String rechargeAmount; // 充值面额
	private String payAmount; // 售价

	public String getId() {
		return id;
	}

	public String getRechargeAmount() {
		return rechargeAmount;
	}

	public String getPayAmount() {
		return payAmount;
	}
}
