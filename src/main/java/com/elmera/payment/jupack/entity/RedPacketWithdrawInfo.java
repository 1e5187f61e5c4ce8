/*
 * Withdrawal record with trade number, status, begin and end times; the package-private long
 * amount is read only as divide100 text.
 */
package com.elmera.payment.jupack.entity;

import com.elmera.payment.jupack.common.util.StringUtil;

public class RedPacketWithdrawInfo {
	
	public String tradeNo;
	public String tradeStatus;
	public String beginTime;
	public String endTime;

	long amt;
	public  String getAmt(){
		return StringUtil. divide100(amt);
	};
}
