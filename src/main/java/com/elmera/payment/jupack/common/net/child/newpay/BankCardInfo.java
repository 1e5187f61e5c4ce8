/*
 * Serializable bank card record that BankCardAdapter shows; its cardType is compared with "DEBIT"
 * and "CREDIT" to place the hint labels.
 */
package com.elmera.payment.jupack.common.net.child.newpay;

import java.io.Serializable;

public class BankCardInfo
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  public String id;
  public String bankCode;
  public String cardType;
  public String bankcardDes;
  public String bankName;
  public String bankcardNo;
  public String memberName;
  public String bankcardNoLastFour;
}
