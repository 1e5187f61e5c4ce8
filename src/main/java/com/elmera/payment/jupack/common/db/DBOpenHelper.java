/*
 * Creates the local SQLite table of recent payment receivers, taking the column names from
 * CurrentPayReceiverInfo and the table name from DBConstant. On any version change it rebuilds the
 * table.
 */
package com.elmera.payment.jupack.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.elmera.payment.jupack.entity.CurrentPayReceiverInfo;

/**
 * 本地数据库：保存最近转账的收款人(current_payreceiver)。
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// FREQUENCY defaults to 1, so an inserted row counts one use without setting it; ID is
		// assigned by autoincrement.
		db.execSQL("create table if not exists " + DBConstant.CURRENTPAY_RECEIVER + "("
				+ CurrentPayReceiverInfo.ID + " integer primary key autoincrement,"
				+ CurrentPayReceiverInfo.IMG_PATH + " text,"
				+ CurrentPayReceiverInfo.NAME + " text,"
				+ CurrentPayReceiverInfo.MOBILE + " text,"
				+ CurrentPayReceiverInfo.FREQUENCY + " integer default 1,"
				+ CurrentPayReceiverInfo.MEMBERNO + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 表中只是常用收款人缓存，升级时重建
		db.execSQL("drop table if exists " + DBConstant.CURRENTPAY_RECEIVER);
		// Every stored receiver is lost on upgrade; onCreate then makes an empty table.
		onCreate(db);
	}
}
