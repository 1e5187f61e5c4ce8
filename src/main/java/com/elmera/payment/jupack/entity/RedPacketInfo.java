/*
 * Describes one red packet batch, with its sender, status, timing, and amount and count totals
 * split into distributed and remaining parts. Amounts are package-private longs that are exposed
 * only as strings through StringUtil.divide100.
 */
package com.elmera.payment.jupack.entity;

import com.elmera.payment.jupack.common.util.StringUtil;

import java.io.Serializable;

public class RedPacketInfo implements Serializable {
	/** 红包记录id*/
	public String id;
	/** 会员号*/
	public String memberNo;
	/**会员姓名*/
	public String memberName;
	/**会员手机号*/
	public String memberMobile;
	/** 流水号  */
	public String businessNo;
	/** 备注*/
	public String remark;
	/**补充备注*/
	public String addRemark;
	/** 总金额*/
	long totalAmt;
	/** 总份数  */
	public int totalCount;
	/** 有效时间：1（24小时）2（72小时）3（7天）*/
	public String validTime;
	/** 创建时间*/
	public String createTime;
	/** 分发状态：1（未分发）2（分发中）3（分发结束）*/
	public String distributeStatus;
	/** 停发流水号*/
	public String stopBusinessNo;
	/** 停发时间*/
	public String stopTime;
	/** 已分发金额  */
	long distributedAmt;
	/** 已分发份数*/
	public int distributedCount;
	/** 剩余金额*/
	long surplusAmt;
	/** 剩余份数  */
	public int surplusCount;
	/** 修改时间*/
	public String updateTime;
	/**
	 * Like the other amount fields it has no setter, so only code in this package or field-level
	 * reflection can fill it.
	 */
	long amt;
	public String getAmt() {
		return StringUtil.divide100(amt);
	}
	public String getDistributedAmt() {
		return StringUtil.divide100(distributedAmt);
	}
	public String getSurplusAmt() {
		return StringUtil. divide100(surplusAmt);
	}
	public String getTotalAmt() {
		return StringUtil. divide100(totalAmt);
	}
	
}
