/*
 * Serializable card record shown by BankCardPayAdapter, labelled by cardType and lastCardNo.
 */
package com.elmera.payment.jupack.common.net.child.newpay;

import java.io.Serializable;

public class BankCardPayInfo
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  public String memberCardId;
  public String bankCode;
  public String bankName;
  public String cardType;
  public String lastCardNo;
}
