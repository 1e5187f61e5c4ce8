/*
 * Monthly totals keyed by stsMonth. The setters store raw longs, and the amount getters return
 * StringUtil.divide100 text, so reads and writes use different types.
 */
package com.elmera.payment.jupack.entity;

import com.elmera.payment.jupack.common.util.StringUtil;

public class WalletStatisticsInfo {
	//out
	long payeeAmt;
	//in
	long payerAmt;
	String stsMonth;
	
	public String getPayeeAmt() {
		return StringUtil.divide100(payeeAmt);
	}
	public void setPayeeAmt(long payeeAmt) {
		this.payeeAmt = payeeAmt;
	}
	public String getPayerAmt() {
		return StringUtil.divide100(payerAmt);
	}
	public void setPayerAmt(long payerAmt) {
		this.payerAmt = payerAmt;
	}
	public String getStsMonth() {
		return stsMonth;
	}
	public void setStsMonth(String stsMonth) {
		this.stsMonth = stsMonth;
	}
	
	
}
