/*
 * Stores saved user accounts (id, name, token time, client and token) in a local SQLite table
 * through a lazily created singleton. update replaces a row by first checking isExist and deleting
 * any row with the same user name, then inserting the trimmed values; the lookup methods load
 * every row with query and search the list in memory. Each operation reopens the database into the
 * shared mDatabase field, and open failures are logged, uploaded and turned into false, 0, null or
 * an early return instead of being thrown.
 */
package com.nortavo.platform.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortavo.platform.model.WMDBUser;

import java.util.ArrayList;
import java.util.List;

public class WMDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "wm_platform_sdk.db";
	private static final int DB_VERSION = 1;
	/**
	 * Created on the first getInstance call from WMDataCenter's context, so that context must be
	 * set before any database use.
	 */
	private static WMDBHelper mInstance = null;
	
	private final String TABLE_USER = "user";
	
	/**
	 * Holds the handle from the most recent operation; close() closes only this one.
	 */
	private SQLiteDatabase mDatabase = null;
	
	public WMDBHelper(Context context){
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * The user table has no key or unique constraint; keeping one row per user name relies on
	 * update deleting before it inserts.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建用户表
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_USER + " (user_id CHAR(20), user_name CHAR(50), token_time CHAR(20), client CHAR(32), token CHAR(64))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public static WMDBHelper getInstance() {
		if(mInstance == null){
			mInstance = new WMDBHelper(WMDataCenter.getInstance().mContext);
		}
		return mInstance;
	}
	
	public boolean isExist(WMDBUser user) {
		try {
			mDatabase = getReadableDatabase();
		} catch (Exception e) {
			WMLog.e("SQLite isExist Exception:" + e.getMessage());
			WMExceptionUtil.uploadLog(e);
			return false;
		}
		
		Cursor cursor = mDatabase.query(TABLE_USER, new String[] {"user_name"}, "user_name = ?", new String[] {user.userName}, null, null, null);
		if(cursor.moveToNext()){
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}
	
	public int delete(WMDBUser user) {
		try {
			mDatabase = getReadableDatabase();
		} catch (Exception e) {
			WMLog.e("SQLite delete Exception:" + e.getMessage());
			WMExceptionUtil.uploadLog(e);
			return 0;
		}
		
		// Returns the number of rows removed, which is 0 both when none matched and when the
		// database could not be opened.
		return mDatabase.delete(TABLE_USER, "user_name = ?", new String[] {user.userName});
	}
	
	public void update(WMDBUser user){
		if(isExist(user)){
			delete(user);
		}
		
		try {
			mDatabase = getReadableDatabase();
		} catch (Exception e) {
			WMLog.e("SQLite update Exception:" + e.getMessage());
			WMExceptionUtil.uploadLog(e);
			return;
		}
		
		ContentValues contentValues = new ContentValues();
		// Every field of user must be non-null, because each is trimmed before storing.
		contentValues.put("user_id", user.userId.trim());
		contentValues.put("user_name", user.userName.trim());
		contentValues.put("token_time", user.tokenTime.trim());
		contentValues.put("client", user.client.trim());
		contentValues.put("token", user.token.trim());
		mDatabase.insert(TABLE_USER, null, contentValues);
	}
	
	public List<WMDBUser> query() {
		List<WMDBUser> dbList = new ArrayList<WMDBUser>();
		try {
			mDatabase = getReadableDatabase();
		} catch (Exception e) {
			WMLog.e("SQLite query Exception:" + e.getMessage());
			WMExceptionUtil.uploadLog(e);
			// Null signals an open failure, while an empty list means the table has no rows.
			return null;
		}
		WMDBUser dbUser;
		// Null columns select all five in creation order, which the index-based reads below rely
		// on.
		Cursor cursor = mDatabase.query(TABLE_USER, null, null, null, null, null, null);
		WMLog.e("query");
		while(cursor.moveToNext()){
			dbUser = new WMDBUser();
			dbUser.userId = cursor.getString(0).trim();
			dbUser.userName = cursor.getString(1).trim();
			dbUser.tokenTime = cursor.getString(2).trim();
			dbUser.client = cursor.getString(3).trim();
			dbUser.token = cursor.getString(4).trim();
			dbList.add(dbUser);
		}
		cursor.close();
		
		return dbList;
	}
	
	public WMDBUser queryWithUserId(String userId) {
		WMDBUser dbUser;
		if(WMUtils.isNullOrEmpty(userId)) {
			dbUser = null;
		} else {
			List<WMDBUser> usersDB;
			try {
				usersDB = query();
			} catch (Exception e) {
				usersDB = null;
				WMExceptionUtil.uploadLog(e);
			}
			
			dbUser = null;
			
			if(usersDB != null && usersDB.size() > 0){		
				for (WMDBUser u : usersDB) {
					// The first row whose trimmed id equals the trimmed argument wins; null is
					// returned for an empty argument, no match or a failed query.
					if(userId.trim().equals(u.userId.trim())){
						dbUser = u;
						break;
					}
				}
			}	
		}
		
		return dbUser;
		
	}
	
	public WMDBUser queryWithUserName(String userName) {
		WMDBUser dbUser;
		if(WMUtils.isNullOrEmpty(userName)) {
			dbUser = null;
		} else {
			List<WMDBUser> usersDB;
			try {
				usersDB = query();
			} catch (Exception e) {
				usersDB = null;
				WMExceptionUtil.uploadLog(e);
			}
			
			dbUser = null;
			
			if(usersDB != null && usersDB.size() > 0){		
				for (WMDBUser u : usersDB) {
					if(userName.trim().equals(u.userName.trim())){
						dbUser = u;
						break;
					}
				}
			}
		}
		
		return dbUser;
	}
	
	@Override
	public void close() {
		if(mDatabase != null) {
			mDatabase.close();
		}
		
	}

}
