/*
 * Serializable wallet card summary holding account and card numbers, an id, realFlag and lossFlag.
 */
package com.elmera.payment.jupack.entity;

import java.io.Serializable;

public class WalletCardInfo implements Serializable {
	public String accountNo;
	public boolean realFlag;
	public String id;
	public String cardNo;
	public boolean lossFlag;
}
