/*
 * Request body asking for a verification code to be sent to a phone number, with the app id looked
 * up from the context at construction. Only toJson is implemented, and it returns null on a
 * JSONException.
 */
package com.brabevel.sdk.user.dao;

import android.content.Context;

import com.brabevel.sdk.common.dao.JsonBean;
import com.brabevel.sdk.common.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsCodeRequest implements JsonBean
{
	public String appId;
	public String phoneNumber;
	
	
	
	public SmsCodeRequest(Context context, String phoneNumber){
		this.appId = DeviceUtils.getAppId(context);
		this.phoneNumber = phoneNumber;
	}
	
	@Override
	public JSONObject toJson()
	{
		JSONObject obj = null;
		try
		{
			obj = new JSONObject();
			obj.put("app_id", appId);
			// The number is sent as given; nothing here checks its format.
			obj.put("phone_number", phoneNumber);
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
