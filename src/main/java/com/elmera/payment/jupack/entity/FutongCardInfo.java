/*
 * Plain holder for one card's number, status, usage description and remark.
 */
package com.elmera.payment.jupack.entity;

public class FutongCardInfo {
	public String cardNo;
	public String cardStatus;
	public String useDesc;
	public String remark;
}
