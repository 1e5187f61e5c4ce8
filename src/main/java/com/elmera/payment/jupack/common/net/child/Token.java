/*
 * Serializable holder for an access token, its expire value and a refresh token.
 */
package com.elmera.payment.jupack.common.net.child;

import java.io.Serializable;

public class Token
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  public String accessToken;
  public int expire;
  public String refreshToken;
}
