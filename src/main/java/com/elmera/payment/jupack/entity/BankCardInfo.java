/*
 * Serializable holder for one bank card's details in public string fields, with a fixed
 * serialVersionUID so serialized forms stay compatible.
 */
package com.elmera.payment.jupack.entity;

import java.io.Serializable;

public class BankCardInfo implements  Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String bankcardDes;
	public String bankcardNoLastFour;
	public String cardType;
	public String bankName;
	public String memberName;
	public String bankcardNo;
	public String bankCode;
}
