/*
 * Application record holding a card number, a status code with its display name, and the apply
 * date and time.
 */
package com.elmera.payment.jupack.entity;

public class WallAuthApplyInfo {
	public String cardNo;
	public String status;
	public String applyDate;
	public String applyTime;
	public String statusName;
}
