/*
 * Carries one payment's receiver details, amount, message and order number. Every string field
 * starts empty and the amount starts at zero, so toString prints blanks, not null, for unset
 * values.
 */
package com.elmera.payment.jupack.entity;

import java.io.Serializable;

/**
 * 支付基本需要信息
 *        收款人no  ,收款人姓名，收款人电话，收款人头像，支付金额，备注，其他
 */
public class PayInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String receiverNo = "";
	public String receiverName = "";
	public String receiverMobile = "";
	public String receiverHeadAddress = "";
	/**
	 * Unlike the long amounts elsewhere, this is a float that is stored as passed, with no
	 * conversion applied here.
	 */
	public float payAmt = 0f;
	public String leaveMsg = "";
	public String other = "";
	
	
	public String orderNo = "";
	@Override
	public String toString() {
		return "PayInfo [receiverNo=" + receiverNo + ", receiverName="
				+ receiverName + ", receiverMobile=" + receiverMobile
				+ ", receiverHeadAddress=" + receiverHeadAddress + ", payAmt="
				+ payAmt + ", leaveMsg=" + leaveMsg + ", other=" + other
				+ ", orderNo=" + orderNo + "]";
	}
	
	
}
