/*
 * Holds the table and column names for stored addresses and builds the create-table SQL from their
 * current values, e.g. create table if not exists address_table(id integer primary key
 * autoincrement ,name text ,mobile text,address text, number text).
 */
package com.elmera.payment.jupack.entity;

public class AddressConfig {
	
	public static String ADDTABLENAME = "address_table";
	public static String ADDNAME = "name";
	public static String ADDMOBILE = "mobile";
	public static String ADDADDRESS = "address";
	public static String ADDID = "id";
	public static String ADDNUMBER = "number";
	
	public static String createTable(){
		StringBuffer buff = new StringBuffer();
		buff.append("create table if not exists ").append(ADDTABLENAME).append("(").append(ADDID).append(" integer primary key autoincrement ")
		.append(",").append(ADDNAME).append(" text ").append(",").append(ADDMOBILE).append(" text").append(",").append(ADDADDRESS).append(" text").append(", ")
		.append(ADDNUMBER).append(" text)");
		return buff.toString();
	}
}
