/*
 * Plain holder for a saved account as AccountService hands it out; string fields default to empty
 * and lastLoginTime to 0. The fields are public, so the getters and setters are a convenience and
 * not the only way in.
 */
package com.brabevel.sdk.user.dao;

public class AccountRecord
{
	public int accountType;
	public String openId = "";
	public String token = "";
	public String accountName = "";
	public String accountPwd = "";
	/**
	 * Copied from the stored row, where it is a System.currentTimeMillis value; 0 means none was
	 * copied, as in a new record.
	 */
	public long lastLoginTime = 0;
	
	public String getAccountName()
	{
		return accountName;
	}
	public void setAccountType(int accountType){
		this.accountType = accountType;
	}
	public void setLastLoginTime(long lastLoginTime){
		this.lastLoginTime = lastLoginTime;
	}
	
	public void setAccountName(String accountName)
	{
		this.accountName = accountName;
	}
	public String getAccountPwd()
	{
		return accountPwd;
	}
	public void setAccountPwd(String accountPwd)
	{
		this.accountPwd = accountPwd;
	}
	
	public int getAccountType(){
		return accountType;
	}
	
	/**
	 * @param openId the openId to set
	 */
	public void setOpenId(String openId) {
		this.openId = openId;
	}
	/**
	 * @return the lastLoginTime
	 */
	public long getLastLoginTime() {
		return lastLoginTime;
	}
	/**
	 * @param token the token to set
	 */
	public void setToken(String token) {
		this.token = token;
	}
	/**
	 * @return the openId
	 */
	public String getOpenId() {
		return openId;
	}
	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}
}
