/*
 * Card state snapshot; unlike the record classes, its balance is a public long with no formatting
 * getter.
 */
package com.elmera.payment.jupack.entity;

public class WallCardStatus {
	public String time;
	public long balance;
	public String cardNo;
	public String id;
	public String statusName;
	public String accountNo;
	public int lossStatus;
	public String changeStatus;
	public String tradeTime;//时间
	public boolean realFlag;
	
	
	
}
