/*
 * Wraps AccountDbHelper for callers that work with AccountRecord objects. getAccounts and
 * getLastAccount copy rows from queryAccounts, newest login first. saveAccount validates the name,
 * then updates the existing row with that name or inserts a new one, refreshing the login time in
 * both cases.
 */
package com.brabevel.sdk.user.controller;

import android.content.Context;

import com.brabevel.sdk.user.dao.AccountRecord;
import com.brabevel.sdk.user.utils.InputValidator;

import java.util.ArrayList;

public class AccountService
{
	

	/**
	 * 获取保存过的账号数据
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<AccountRecord> getAccounts(Context context)
	{
		ArrayList<AccountRecord> records = new ArrayList<AccountRecord>();
		// queryAccounts already sorts by last login time, newest first, so the records keep that
		// order.
		ArrayList<AccountDbHelper.DbAccount> accounts = AccountDbHelper.getInstance(context).queryAccounts();
		if(accounts.size() > 0){
			for(int i = 0; i < accounts.size(); i++){
				AccountDbHelper.DbAccount account = accounts.get(i);
				AccountRecord record = new AccountRecord();
				record.setAccountName(account.accountName);
				record.setAccountPwd(account.accountPwd);
				record.setAccountType(account.accountType);
				record.setOpenId(account.openId);
				record.setToken(account.token);
				record.setLastLoginTime(account.lastLoginTime);
				records.add(record);
			}
		}

		return records;
	}

	/**
	 * 根据用户名删除用户保存记录
	 * 
	 * @param context
	 * @param accountName
	 */
	public static void removeAccount(Context context, String accountName)
	{
		AccountDbHelper.getInstance(context).deleteAccount(accountName);
	}

	/**
	 * 保存登入的用户信息
	 * 
	 * @param context
	 * @param openId
	 * @param accountName
	 * @param accountPwd
	 * @param accountType
	 * @param token
	 */
	public static void saveAccount(Context context, String openId, String accountName, String accountPwd, int accountType, String token)
	{
		// Nothing is stored unless the validator returns VALID; an invalid name is dropped without
		// any signal to the caller.
		if (InputValidator.validateRegAccount(accountName, context).equals(InputValidator.VALID)) {
			AccountDbHelper dbHelper = AccountDbHelper.getInstance(context);
			AccountDbHelper.DbAccount account = new AccountDbHelper.DbAccount();
			account.openId = openId;
			account.token = token;
			account.accountName = accountName;
			account.accountPwd = accountPwd;
			account.accountType = accountType;
			// Setting the time here means toContentValues never substitutes its own timestamp, and
			// this account becomes index 0 of the next query.
			account.lastLoginTime = System.currentTimeMillis();

			// Update-or-insert keeps one row per name, because the table itself does not enforce
			// unique names.
			if (dbHelper.isAccountPresent(account)) {
				dbHelper.updateAccount(account);
			} else {
				dbHelper.insertAccount(account);
			}
		}
	}



	/**
	 * Returns null when nothing is stored. Unlike getAccounts, this copy leaves openId and token
	 * at AccountRecord's empty defaults.
	 */
	public static AccountRecord getLastAccount(Context context)
	{
		AccountDbHelper dbHelper = AccountDbHelper.getInstance(context);
		AccountRecord record = null;
		ArrayList<AccountDbHelper.DbAccount> accounts = dbHelper.queryAccounts();
		if(accounts.size() > 0){
			AccountDbHelper.DbAccount account = accounts.get(0);
			record = new AccountRecord();
			record.setAccountName(account.accountName);
			record.setAccountPwd(account.accountPwd);
			record.setAccountType(account.accountType);
			record.setLastLoginTime(account.lastLoginTime);
		}
		return record;
	}
}
