/*
 * Request body for login with account name and password, combining the app id looked up at
 * construction with the given credentials. toJson writes the three values under snake_case keys
 * and returns null if building the object fails. fromJson and getDataKey do nothing, because this
 * type is only sent.
 */
package com.brabevel.sdk.user.dao;

import android.content.Context;

import com.brabevel.sdk.common.dao.JsonBean;
import com.brabevel.sdk.common.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest implements JsonBean
{
	public String appId;
	public String accountName;
	public String accountPwd;
	
	
	public LoginRequest(Context context, String accountName, String accountPwd){
		this.appId = DeviceUtils.getAppId(context);
		this.accountName = accountName;
		this.accountPwd = accountPwd;
	}
	
	@Override
	public JSONObject toJson()
	{
		JSONObject obj = null;
		try
		{
			obj = new JSONObject();
			obj.put("app_id", appId);
			obj.put("account_name", accountName);
			// JSONObject.put with a null value removes the key, so a null password is simply left
			// out of the body.
			obj.put("account_pwd", accountPwd);
		} catch (JSONException e)
		{
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}

	@Override
	public void fromJson(JSONObject src)
	{

	}
	
	@Override
	public String getDataKey()
	{
		return null;
	}

}
