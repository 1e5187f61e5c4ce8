/*
 * Serializable set of merchant order fields for a payment request; every field is a String that
 * starts empty, so unset fields are serialized as empty strings, not null.
 */
package com.elmera.payment.jupack.common.net.child.newpay;

import java.io.Serializable;

public class RequestCashierInfo implements Serializable {

	private static final long serialVersionUID = 1L;


	public String merchantNo = "";// 商户号
	public String orderNo = "";// 商户订单号
	public String amount = "";// 支付金额
	public String tradeTime = ""; // 交易时间
	public String goodsName  = ""; // 商品名称
	public String showUrl = ""; // 用户关闭支付网关窗口后返回的商户页面地址
	public String resultUrl = ""; // 支付结果跳转页面地址
	public String timeout = ""; // 支付单超时时间
	public String goodsDesc = ""; // 商品描述
	public String goodsType = ""; // 商品分类
	public String notifyUrl = ""; // 后台通知地址

}
