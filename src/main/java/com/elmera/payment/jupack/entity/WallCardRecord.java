/*
 * One card transaction row with time, type, status, counterparty and flags; its package-private
 * long amount is read only as divide100 text.
 */
package com.elmera.payment.jupack.entity;

import com.elmera.payment.jupack.common.util.StringUtil;

public class WallCardRecord  {
	public String tradeTime;
	public String tradeStatus;
	public String tradeType;
	public String tradeTypeName;
	public String status;
	public String tradeOtherSide;
	public boolean inFlag;
	public int flag;
	long amt;
	public String getAmt() {
		return StringUtil. divide100( amt) ;
	}

	
	
}
