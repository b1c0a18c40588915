/*
 * Stores remembered login accounts in one SQLite table and offers insert, update, delete and
 * ordered query operations on it. getInstance creates one helper for the whole process, and its
 * constructor opens a writable database handle that every operation reuses. Rows are keyed in
 * practice by account name: insert, update, delete and the presence check all filter or guard on
 * it, and the autoincrement _id is never read. DbAccount converts between a cursor row or
 * ContentValues and plain fields, and stamps the current time when no last login time is set.
 */
package com.brabevel.sdk.user.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brabevel.sdk.common.utils.Logger;

import java.util.ArrayList;

public class AccountDbHelper extends SQLiteOpenHelper
{

	/**
	 * Writable handle opened once in the constructor; every method below uses it instead of
	 * calling getWritableDatabase again.
	 */
	public SQLiteDatabase database;

	
	public static AccountDbHelper instance;

	/**
	 * Synchronized so two threads racing on first use cannot build two helpers; later calls return
	 * the cached instance and ignore the context they pass.
	 */
	public static synchronized AccountDbHelper getInstance(Context context)
	{
		if (instance == null)
			instance = new AccountDbHelper(context);
		return instance;
	}

	public static final int DB_VERSION = 1;

	public static final String DB_NAME = "brabevel_sdk_db";
	public static final String TABLE_NAME = "brabevel_Account";
	public static final String COLUMN_OPEN_ID = "open_id";
	public static final String COLUMN_ACCOUNT_TOKEN = "account_token";
	public static final String COLUMN_ACCOUNT_NAME = "account_name";
	public static final String COLUMN_ACCOUNT_PWD = "account_pwd";
	public static final String COLUMN_ACCOUNT_TYPE = "account_type";
	public static final String COLUMN_LAST_LOGIN_TIME = "last_login_time";

	public AccountDbHelper(Context context)
	{
		// Passing DB_VERSION lets SQLiteOpenHelper call onCreate for a new database file, or
		// onUpgrade when the stored version is lower.
		super(context, DB_NAME, null, DB_VERSION);
		database = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// "if not exists" lets the same statement run again from onUpgrade without failing on a
		// table that already exists.
		db.execSQL("create table if not exists " + TABLE_NAME + " ( _id integer primary key autoincrement , " +
				COLUMN_OPEN_ID + " varchar(100),"+
				COLUMN_ACCOUNT_TOKEN+" varchar(1000),"+
				COLUMN_ACCOUNT_NAME + " varchar(100)," + COLUMN_ACCOUNT_PWD + " varchar(100)," + COLUMN_ACCOUNT_TYPE + " integer,"
				+ COLUMN_LAST_LOGIN_TIME + " integer);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// An upgrade only reruns the create statement; because of "if not exists", the existing
		// table and its rows stay as they are.
		onCreate(db);
	}

	/**
	 * Returns the new row id, or -1 when the account is null, its name is empty, or the insert
	 * throws; SQLiteDatabase.insert also returns -1 on failure.
	 */
	public long insertAccount(DbAccount dbAccount)
	{
		long rowId = -1;
		// account_name has no uniqueness constraint, so callers check isAccountPresent first to
		// avoid duplicate rows, as AccountService.saveAccount does.
		if (dbAccount != null && !dbAccount.isNameEmpty())
			try
			{
				rowId = database.insert(TABLE_NAME, null, dbAccount.toContentValues());
				if (rowId > 0)
					Logger.log("DBHelper.insertNewAccount() - " + dbAccount.accountName);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		return rowId;
	}

	/** 删除所有数据 */
	public boolean clearAccounts()
	{
		// True only when at least one row was removed, so clearing an already empty table gives
		// false.
		return database.delete(TABLE_NAME, null, null) > 0;
	}

	/** 根据账号名删除数据 */
	public boolean deleteAccount(String accountName)
	{
		// A null or empty name is rejected before the database is touched and gives false;
		// otherwise every row with exactly that name is deleted.
		if (accountName != null && !"".equals(accountName))
			return database.delete(TABLE_NAME, COLUMN_ACCOUNT_NAME + "=?", new String[] { accountName }) > 0;
		return false;
	}

	/** 获取所有用户信息 */
	public ArrayList<DbAccount> queryAccounts()
	{
		ArrayList<DbAccount> dbAccounts = new ArrayList<DbAccount>();

		// Newest login first, so index 0 is the most recent account; getLastAccount relies on this
		// order.
		Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, COLUMN_LAST_LOGIN_TIME + " desc");	
		// moveToFirst returns false on an empty table, so the method returns an empty list, never
		// null.
		if (cursor.moveToFirst())
		{
			while (cursor.isAfterLast() == false){
				// fromCursor returns null only when the cursor is past the last row, which the
				// loop condition already rules out.
				DbAccount dbAccount = DbAccount.fromCursor(cursor);
				if (dbAccount != null){
					Logger.log("DBHelper.getAllAccounts() - " + dbAccount.accountName);
					dbAccounts.add(dbAccount);
				}
				cursor.moveToNext();
			}
		}
		cursor.close();

		return dbAccounts;
	}

	// 判断是否存在
	public boolean isAccountPresent(DbAccount dbAccount)
	{
		boolean result = false;
		if (dbAccount != null && !dbAccount.isNameEmpty()){
			Cursor cursor = database
					.query(TABLE_NAME, null, COLUMN_ACCOUNT_NAME + "=?", new String[] { dbAccount.accountName }, null, null, null);
			
			// One or more matching rows counts as present, so duplicate rows under the same name
			// still give true.
			if (cursor.getCount() < 1){
				Logger.log("isAccountPresent(...) - false");
				result = false;
			}
			else{
				Logger.log("isAccountPresent(...) - true");
				result = true;
			}
			cursor.close();
		}
		return result;
	}

	/** 更新 */
	public int updateAccount(DbAccount dbAccount)
	{
		// Holds the number of rows updated despite its name: -1 means the update was skipped or
		// threw, 0 means no row matched.
		int rowId = -1;
		if (dbAccount != null && !dbAccount.isNameEmpty())
			try
			{
				Logger.log("DBHelper.updateAccount() - " + dbAccount.accountName);
				// Every row with a matching name is overwritten with all columns from
				// toContentValues, including a fresh timestamp when lastLoginTime is 0.
				rowId = database.update(TABLE_NAME, dbAccount.toContentValues(), COLUMN_ACCOUNT_NAME + "=?", new String[] { dbAccount.accountName });
				if (rowId > 0)
					Logger.log("DBHelper.updateAccount(...)+update a record");
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		return rowId;
	}

	/**
	 * Row-level view of one stored account; the string fields default to empty so isNameEmpty
	 * works on a new instance.
	 */
	public static class DbAccount
	{
		public String openId = "";
		public String token=""; 
		public String accountName = "";
		public String accountPwd = "";
		public int accountType;
		public long lastLoginTime = 0;

		/**
		 * Reads the current row by column name and leaves the cursor where it is; returns null
		 * when the cursor is null or past the end.
		 */
		public static DbAccount fromCursor(Cursor cursor)
		{
			DbAccount dbAccount = null;
			if (cursor != null && !cursor.isAfterLast())
			{
				dbAccount = new DbAccount();
				dbAccount.openId = cursor.getString(cursor.getColumnIndex(COLUMN_OPEN_ID));
				dbAccount.token = cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT_TOKEN));
				dbAccount.accountName = cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT_NAME));
				dbAccount.accountPwd = cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT_PWD));
				dbAccount.accountType = cursor.getInt(cursor.getColumnIndex(COLUMN_ACCOUNT_TYPE));
				dbAccount.lastLoginTime = cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_LOGIN_TIME));
			}
			return dbAccount;
		}

		public ContentValues toContentValues()
		{
			ContentValues values = new ContentValues();
			values.put(COLUMN_OPEN_ID, openId);
			values.put(COLUMN_ACCOUNT_TOKEN, token);
			values.put(COLUMN_ACCOUNT_NAME, accountName);
			values.put(COLUMN_ACCOUNT_PWD, accountPwd);
			values.put(COLUMN_ACCOUNT_TYPE, accountType);
			// Zero means unset. For example, a new DbAccount saved without a time gets
			// System.currentTimeMillis(), so it sorts first in queryAccounts.
			if (lastLoginTime == 0)
				values.put(COLUMN_LAST_LOGIN_TIME, System.currentTimeMillis());
			else
				values.put(COLUMN_LAST_LOGIN_TIME, lastLoginTime);
			return values;
		}

		@Override
		public String toString()
		{
			return "open_id=" + openId + " token=" + token + " account_name=" + accountName + " account_password=" + accountPwd + " account_type="
					+ accountType + " last_login_time=" + lastLoginTime + "\n";
		}

		/**
		 * Only the empty string counts as empty; a null accountName, which fromCursor yields for a
		 * NULL column, gives false.
		 */
		public boolean isNameEmpty()
		{
			return "".equals(this.accountName);
		}

	}

}
