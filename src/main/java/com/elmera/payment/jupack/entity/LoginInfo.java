/*
 * Serializable login result pairing the member profile with the limit parameters.
 */
package com.elmera.payment.jupack.entity;

import java.io.Serializable;

public class LoginInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public PersonMember personMember;
	public Params params;
}
