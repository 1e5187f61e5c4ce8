/*
 * Holds one transaction for display, including type, organization code, status, counterparty,
 * times, order and business numbers, an income flag, and a fee and amount kept as longs. Fields
 * are package-private and reached through accessors. getAmt and getFee return StringUtil.divide100
 * text with the suffix " 元", while toString prints the raw longs.
 */
package com.elmera.payment.jupack.entity;

import com.elmera.payment.jupack.common.util.StringUtil;

import java.io.Serializable;

/**
 *  交易信息
 */
public class TradeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**	类型*/
	String orderType;
	/**	机构代码*/
	String orgCode;							//机构代码
	/**
	 * 交易状态： 1：成功  2：失败   3：等待中  
	 */
	String status;
	//自定义
	String tradeInfo;
	/**
	 * 用户号
	 */
	long memberNo;
	/**
	 * 交易名称
	 */
	String memberCardName;
	//是否收入
	boolean inFlag;
	/**
	 * 对方信息
	 */
	String orderName;
	/**
	 * 交易开始时间
	 */
	String beginTime;
	//手续费
	long fee;
	//交易时间
	String tradeTime;
	//支付状态
	String businessStatus;
	//交易金额
	long amt;
	//交易流水号
	String orderNo;
	//交易业务号
	String businessNo;
	//交易业务名称
	String business;
	
	
	/**
	 * Prints amt and fee as raw longs rather than the formatted text the getters return, so log
	 * output and screen text differ.
	 */
	@Override
	public String toString() {
		return "TradeInfo [fee=" + fee + ", tradeTime=" + tradeTime
				+ ", businessStatus=" + businessStatus + ", amt=" + amt
				+ ", orderNo=" + orderNo + ", beginTime=" + beginTime
				+ ", orderName=" + orderName + ", businessNo=" + businessNo
				+ ", business=" + business + ", inFlag=" + inFlag
				+ ", memberCardName=" + memberCardName + ", memberNo="
				+ memberNo + ", tradeInfo=" + tradeInfo + ", status=" + status
				+ ", orgCode=" + orgCode + ", orderType=" + orderType + "]";
	}
	public String getOrgCode() {
		return orgCode;
	}
	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}
	
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getOrderName() {
		return orderName;
	}
	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}
	
	public boolean isInFlag() {
		return inFlag;
	}
	public void setInFlag(boolean inFlag) {
		this.inFlag = inFlag;
	}
	public String getMemberCardName() {
		return memberCardName;
	}
	public void setMemberCardName(String memberCardName) {
		this.memberCardName = memberCardName;
	}
	/**
	 * memberNo is a long here, so callers holding member numbers as strings, as other entities do,
	 * must convert them.
	 */
	public long getMemberNo() {
		return memberNo;
	}
	public void setMemberNo(long memberNo) {
		this.memberNo = memberNo;
	}
	public String getTradeInfo() {
		return tradeInfo;
	}
	public void setTradeInfo(String tradeInfo) {
		this.tradeInfo = tradeInfo;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setAmt(long amt) {
		this.amt = amt;
	}
	/**
	 * Appends a space and 元 to whatever divide100 returns. No getter exposes the raw long, so
	 * callers that need the number must keep it themselves.
	 */
	public String getAmt() {
		return StringUtil.divide100(amt)+" 元";
	}
	/**
	 * This overload unboxes the Long argument, so passing null throws NullPointerException; the
	 * primitive overload above cannot receive null.
	 */
	public void setAmt(Long amt) {
		this.amt = amt;
	}
	public String getTradeTime() {
		return tradeTime;
	}
	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}
	public String getBusinessStatus() {
		return businessStatus;
	}
	public void setBusinessStatus(String businessStatus) {
		this.businessStatus = businessStatus;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getBusinessNo() {
		return businessNo;
	}
	public void setBusinessNo(String businessNo) {
		this.businessNo = businessNo;
	}
	public String getBusiness() {
		return business;
	}
	public void setBusiness(String business) {
		this.business = business;
	}
	
	/**
	 * Formats the same way as getAmt, but setFee has only a primitive long overload, unlike the
	 * two setAmt overloads.
	 */
	public String getFee() {
		return StringUtil.divide100(fee)+" 元";
	}
	
	public void setFee(long fee) {
		this.fee = fee;
	}
	
	
}
