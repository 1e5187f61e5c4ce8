/*
 * Wraps one SQLite database that keeps a list of frequent payment receivers for each member
 * number, keyed by mobile and carrying a use count. init must store a Context before the first
 * getInstance, because the lazily built singleton opens the writable database in its constructor
 * with that Context. insertCurrentPayReceiver either raises an existing receiver's frequency or
 * adds a new row. Before adding, it uses getCurrentPayReceiverCounts and deleteFrequencyLowest to
 * evict the least used row when the member is over the limit. getCurrentPayReceivers reads the
 * rows back, most used first.
 */
package com.elmera.payment.jupack.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.elmera.payment.jupack.entity.CurrentPayReceiverInfo;

import java.util.ArrayList;

public class DBProvider {
	/**
	 * Set only by init and read by the constructor; if init has not run before the first
	 * getInstance, the open helper receives a null Context.
	 */
	private static Context con = null;
	private static DBProvider instance = null;
	private DBOpenHelper sqliteOpenHelper;
	private SQLiteDatabase db;
	
	private DBProvider () {
		sqliteOpenHelper = new DBOpenHelper(con,"db_fzf",null,DBConfig.DB_VERSION);
		db = sqliteOpenHelper.getWritableDatabase();
	}	
	public static void init(Context context) {
		con = context;
	}
	/**
	 * Double-checked locking ensures only one thread builds the instance, and later calls return
	 * it without taking the lock.
	 */
	public static DBProvider getInstance() {
		if (instance == null) {
			synchronized (DBProvider.class) {
				if (instance == null) {
					instance = new DBProvider();
				}
			}
		}
		return instance;
	}	
	public void close() {
		if (db != null) {
			db.close();
		}       	
        if (sqliteOpenHelper != null) {
        	sqliteOpenHelper.close();
        }
	}
   
	public int getCurrentPayReceiverCounts(String memberNo) {
		//获取CurrentPayReceiver 表中记录
		 Cursor cursor = db.query(DBConstant.CURRENTPAY_RECEIVER, new String[] { "id" },             
		            "memberNo=?", new String[] { memberNo}, null, null, null);
		 int rst = cursor.getCount();	
		cursor.close();	
		return rst;
	 }
	 /**
	  * Sorts by frequency ascending and then by id ascending, so among equally used receivers the
	  * row with the lowest id is removed first.
	  */
	 public void deleteFrequencyLowest(String memberNo) {
		 Cursor c = db.rawQuery("select id from "+DBConstant.CURRENTPAY_RECEIVER+" where memberNo=? order by frequency asc, id asc limit 0,1", new String[]{memberNo});
		 c.moveToFirst();
		 int id_ = c.getInt(0);
		 db.delete(DBConstant.CURRENTPAY_RECEIVER, 
			    "id=?", new String[]{id_+""});
		 c.close();
	 }
	 public boolean insertCurrentPayReceiver(String memberNo,CurrentPayReceiverInfo rinfo) {
			//插入 
			boolean rst = false;
			Cursor cursor = db.query(DBConstant.CURRENTPAY_RECEIVER, new String[] { "id"  },             
			         "mobile=? and memberNo=? ", new String[] {rinfo.mobile ,memberNo}, null, null,null);
			if (cursor.getCount() == 0) {
				// The check is strictly greater than 30, so eviction starts at 31 rows: 31 drops
				// to 30, and the insert then brings it back to 31.
				if (getCurrentPayReceiverCounts(memberNo) > DBConstant.CURRENTPAY_RECEIVER_MAX) {
					deleteFrequencyLowest(memberNo);
				}
				StringBuffer sqlStr = new StringBuffer();
				sqlStr.append("insert into ");
				sqlStr.append(DBConstant.CURRENTPAY_RECEIVER);
				sqlStr.append("(imgpath,name,mobile,frequency,memberNo)");
				sqlStr.append("values(?,?,?,?,?)");
				SQLiteStatement statement = db.compileStatement(sqlStr.toString());
				// String concatenation turns a null imgPath into the text "null" instead of
				// passing null to bindString.
				statement.bindString(1, rinfo.imgPath+"");
				statement.bindString(2, rinfo.name);
				statement.bindString(3, rinfo.mobile);
				statement.bindLong(4, rinfo.frequency);
				statement.bindString(5, memberNo);
				if (statement.executeInsert() != -1) {
					rst = true;
				}else {
					rst = false;
				}
			}else {	
				cursor.close();
				cursor = db.query(DBConstant.CURRENTPAY_RECEIVER, new String[] { "frequency" },             
				         "mobile=? and memberNo=?", new String[] {rinfo.mobile ,memberNo}, null, null,null);
				cursor.moveToFirst();		
				int frequencyNow = cursor.getInt(0);
				frequencyNow++;
				ContentValues values = new ContentValues();
				values.put("frequency", frequencyNow);
				// The update counts as a success only when exactly one row was changed.
				if (db.update(DBConstant.CURRENTPAY_RECEIVER, values, "mobile=? and memberNo=?",
						new String[]{rinfo.mobile, memberNo}) == 1) {
					rst = true;
				}else {
					rst = false;
				}			
			}	
			cursor.close();
			return rst;
		}
		/**
		 * Only imgPath, name and mobile are filled in; frequency is used for the ordering but is
		 * not copied into the returned objects.
		 */
		public ArrayList<CurrentPayReceiverInfo> getCurrentPayReceivers(String memberNo) {
			ArrayList<CurrentPayReceiverInfo> cs = new ArrayList<CurrentPayReceiverInfo>();	
			// memberNo=null matches no row
			if (memberNo == null) {
				return cs;
			}
		    String sql = "select imgpath,name,mobile from "+ 
		    		DBConstant.CURRENTPAY_RECEIVER+ 
		    		" where memberNo=? order by frequency desc";
		    Cursor cursor = db.rawQuery(sql, new String[]{memberNo});
		    cursor.moveToFirst();
		    while(!cursor.isAfterLast()) {
		    	CurrentPayReceiverInfo c = new CurrentPayReceiverInfo();
		    	c.imgPath = cursor.getString(0);
		    	c.name = cursor.getString(1);
		    	c.mobile = cursor.getString(2);
		    	cs.add(c);	    	
		    	cursor.moveToNext();
		    }		 
		    cursor.close();
			return cs;		
		}
	 
}
