/*
 * Request body for phone-number login with a verification code, plus the app id resolved from the
 * context at construction. toJson builds the object and returns null on a JSONException; the other
 * JsonBean methods do nothing.
 */
package com.brabevel.sdk.user.dao;

import android.content.Context;

import com.brabevel.sdk.common.dao.JsonBean;
import com.brabevel.sdk.common.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginRequest implements JsonBean
{
	public String appId;
	public String phoneNumber;
	public String code;
	
	
	public PhoneLoginRequest(Context context, String phoneNumber,String code){
		this.appId = DeviceUtils.getAppId(context);
		this.phoneNumber = phoneNumber;
		this.code = code;
	}
	
	@Override
	public JSONObject toJson()
	{
		JSONObject obj = null;
		try
		{
			obj = new JSONObject();
			obj.put("app_id", appId);
			obj.put("phone_number", phoneNumber);
			// A null field is left out of the JSON, because put with a null value removes the key.
			obj.put("code", code);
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
