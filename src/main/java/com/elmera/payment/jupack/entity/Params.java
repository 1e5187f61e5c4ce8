package com.elmera.payment.jupack.entity;

import com.elmera.payment.jupack.common.util.StringUtil;

import java.io.Serializable;

/**
 * Platform limits and fees. Amounts are stored as long values, and most getters pass them through
 * StringUtil.divide100 and return a String.
 */
public class Params implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Params(){};
	
	public long allUserRgeMinAmount;//非实名注册支付总和上限
	public long realNameBindCardLimit;//实名用户绑定银行卡张数限制
	public long realNamePayAmountLimit;//实名用户支付限额
	public long realNamePayMaxAmount;//实名用户每笔最高支付限额
	public long realNameAcctMaxBalance;//实名账户余额上限
	public long realNameRgeMaxAmount;// 实名注册支付总和上限
	public long withdrawMinAmt;//提现起点
	public String withdrawFeeMode;//手续费模式
	public String serviceTelephone;//平台客服电话
	public long withdrawFee;//提现手续费
	public long withdrawMaxFeeAmt;//提现金额封顶
	
	public String getServiceTelephone() {
		return serviceTelephone;
	}
	public void setServiceTelephone(String serviceTelephone) {
		this.serviceTelephone = serviceTelephone;
	}
	
	public long getSerialVersionUID() {
		return serialVersionUID;
	}
	/**
	 * @return the realNamePayMaxAmount
	 */
	public String getRealNamePayMaxAmount() {
		// The getter returns String while the setter takes long, so the pair is not one typed bean
		// property; the other divide100 getters work the same way.
		return StringUtil.divide100( realNamePayMaxAmount);
	}
	/**
	 * @param realNamePayMaxAmount the realNamePayMaxAmount to set
	 */
	public void setRealNamePayMaxAmount(long realNamePayMaxAmount) {
		this.realNamePayMaxAmount = realNamePayMaxAmount;
	}

	/**
	 * @return the allUserRgeMinAmount
	 */
	public String getAllUserRgeMinAmount() {
		return StringUtil.divide100( allUserRgeMinAmount);
	}
	/**
	 * @param allUserRgeMinAmount the allUserRgeMinAmount to set
	 */
	public void setAllUserRgeMinAmount(long allUserRgeMinAmount) {
		this.allUserRgeMinAmount = allUserRgeMinAmount;
	}
	/**
	 * @return the realNameBindCardLimit
	 */
	public long getRealNameBindCardLimit() {
		return realNameBindCardLimit;
	}
	/**
	 * @param realNameBindCardLimit the realNameBindCardLimit to set
	 */
	public void setRealNameBindCardLimit(int realNameBindCardLimit) {
		// Takes an int but stores it in a long field, so the value widens without loss; the getter
		// returns the count unscaled.
		this.realNameBindCardLimit = realNameBindCardLimit;
	}



	/**
	 * @return the realNameRgeMaxAmount
	 */
	public String getRealNameRgeMaxAmount() {
		return StringUtil.divide100( realNameRgeMaxAmount);
	}
	/**
	 * @param realNameRgeMaxAmount the realNameRgeMaxAmount to set
	 */
	public void setRealNameRgeMaxAmount(long realNameRgeMaxAmount) {
		this.realNameRgeMaxAmount = realNameRgeMaxAmount;
	}



	/**
	 * @return the realNameAcctMaxBalance
	 */
	public String getRealNameAcctMaxBalance() {
		return StringUtil.divide100( realNameAcctMaxBalance);
	}
	/**
	 * @param realNameAcctMaxBalance the realNameAcctMaxBalance to set
	 */
	public void setRealNameAcctMaxBalance(long realNameAcctMaxBalance) {
		this.realNameAcctMaxBalance = realNameAcctMaxBalance;
	}
	/**
	 * @return the realNamePayAmountLimit
	 */
	public String getRealNamePayAmountLimit() {
		return StringUtil.divide100( realNamePayAmountLimit);
	}
	/**
	 * @param realNamePayAmountLimit the realNamePayAmountLimit to set
	 */
	public void setRealNamePayAmountLimit(long realNamePayAmountLimit) {
		this.realNamePayAmountLimit = realNamePayAmountLimit;
	}

	/**
	 * @return the withdrawMinAmt
	 */
	public String getWithdrawMinAmt() {
		return StringUtil.divide100( withdrawMinAmt);
	}
	/**
	 * @param withdrawMinAmt the withdrawMinAmt to set
	 */
	public void setWithdrawMinAmt(long withdrawMinAmt) {
		this.withdrawMinAmt = withdrawMinAmt;
	}
	/**
	 * @return the withdrawFeeMode
	 */
	public String getWithdrawFeeMode() {
		return withdrawFeeMode;
	}
	/**
	 * @param withdrawFeeMode the withdrawFeeMode to set
	 */
	public void setWithdrawFeeMode(String withdrawFeeMode) {
		this.withdrawFeeMode = withdrawFeeMode;
	}
	/**
	 * @return the withdrawFee
	 */
	public float getWithdrawFee() {
		// Returns the stored value unscaled and widened to float, unlike the other amount getters;
		// float holds whole numbers exactly only up to 16,777,216.
		return withdrawFee;
	}
	/**
	 * @param withdrawFee the withdrawFee to set
	 */
	public void setWithdrawFee(long withdrawFee) {
		this.withdrawFee = withdrawFee;
	}
	/**
	 * @return the withdrawMaxFeeAmt
	 */
	public String getWithdrawMaxFeeAmt() {
		return StringUtil.divide100( withdrawMaxFeeAmt);
	}
	/**
	 * @param withdrawMaxFeeAmt the withdrawMaxFeeAmt to set
	 */
	public void setWithdrawMaxFeeAmt(long withdrawMaxFeeAmt) {
		this.withdrawMaxFeeAmt = withdrawMaxFeeAmt;
	}
	
	
}
