/*
 * Records one red packet share passing from a distributor to a receiver, with each party's number,
 * name, mobile and remark, plus the trade and receive times.
 */
package com.elmera.payment.jupack.entity;

import com.elmera.payment.jupack.common.util.StringUtil;

import java.io.Serializable;

public class RedPacketRecordInfo implements Serializable {
	/**接收id*/
	public String id;
	/** 分发方会员号*/
	public String distributeNo;
	/** 分发方会员姓名*/
	public String distributeName;
	/** 分发方会员手机号*/
	public String distributeMobile;
	/**分发方备注*/
	public String distributeRemark;
	/** 接收方会员号 */
	public String receiveNo;
	/** 接收方会员姓名 */
	public String receiveName;
	/** 接收方手机号  */
	public String receiveMobile;
	/** 接收方备注*/
	public String receiveRemark;
	/** 交易时间*/
	public String createTime;
	/** 接收时间*/
	public String receiveTime;


	/**
	 * Unlike its siblings, amt is public and writable, while getAmt returns only the divide100
	 * text.
	 */
	public long amt;
	public String getAmt() {
		return StringUtil. divide100(amt);
	}
	
}
