/*
 * Serializable profile of a member, holding identity, contact, authentication state, platform and
 * three limits.
 */
package com.elmera.payment.jupack.entity;

import java.io.Serializable;

public class PersonMember implements Serializable {
	private static final long serialVersionUID = 1L;
	public boolean nameAuthentication;
	public String headAddress;
	public String mobile;
	public String status;
	public String memberName;
	public String lastLoginDate;
	public String certNo;	// 证件号
	public String certTypeCode; // 证件类型
	public String memberNo;	// 会员号
	public String nameAuthFlag; // 姓名认证成败标识 1成功，0失败
	public String platformNo;
	public String platformName;
	
	/**
	 * The limits are public raw longs with no formatting getter, unlike the amount getters in
	 * other entities.
	 */
	public long noteLimit;
	public long payLimit;
	public long noPswLimit;
	
}
