/*
 * Holds a payment receiver's profile, plus constant key names for those values; note the imgpath
 * key differs in case from the imgPath field.
 */
package com.elmera.payment.jupack.entity;

public class CurrentPayReceiverInfo {

	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String IMG_PATH = "imgpath";
	public static final String FREQUENCY = "frequency";
	public static final String MEMBERNO = "memberNo";
	public static final String MOBILE = "mobile";
	
	public String otherMemberNo;//用户名
	public String name;//昵称
	public String mobile;//手机号
	public String imgPath;//用户头像地址
	public String memberNo;//用户号
	/**
	 * A freshly created receiver therefore counts as used once.
	 */
	public int frequency = 1;//使用频率。默认使用频率为1
}
