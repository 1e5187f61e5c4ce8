/*
 * Serializable message record with text content, a creation date as a string, a numeric id and a
 * read flag.
 */
package com.elmera.payment.jupack.entity;

import java.io.Serializable;

public class MessageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String content;
	public String createDate;
	public int id;
	public boolean readed;
}
