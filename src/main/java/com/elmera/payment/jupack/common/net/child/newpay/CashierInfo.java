/*
 * Serializable holder for a cashier's trade info text and its debit and credit card lists.
 */
package com.elmera.payment.jupack.common.net.child.newpay;

import java.io.Serializable;
import java.util.ArrayList;

public class CashierInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String tradeInfo = "";
	public ArrayList<BankCardPayInfo> debitCardList,creditCardList;
}
