/*
 * Request body pairing the app id, resolved at construction, with a token string. toJson returns
 * null on failure; fromJson and getDataKey are empty.
 */
package com.brabevel.sdk.user.dao;

import android.content.Context;

import com.brabevel.sdk.common.dao.JsonBean;
import com.brabevel.sdk.common.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRequest implements JsonBean{
	public String appId;
	public String token;
	
	public TokenRequest(Context context, String token){
		this.appId = DeviceUtils.getAppId(context);
		this.token = token;
	}
	
	@Override
	public JSONObject toJson()
	{
		JSONObject obj = null;
		try
		{
			obj = new JSONObject();
			obj.put("app_id", appId);
			// A null token removes the key, so the body then holds only app_id.
			obj.put("token", token);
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
