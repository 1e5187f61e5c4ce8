/*
 * Holds the schema version that DBProvider passes to its database open helper.
 */
package com.elmera.payment.jupack.common.db;

public class DBConfig {
	public static final int DB_VERSION = 8;
}
