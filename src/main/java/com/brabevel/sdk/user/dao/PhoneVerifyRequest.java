/*
 * Request body binding a phone number and verification code to a session token. Unlike the login
 * requests, it carries no app id and needs no Context. toJson returns null on a JSONException, and
 * this object is never parsed from JSON.
 */
package com.brabevel.sdk.user.dao;

import com.brabevel.sdk.common.dao.JsonBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerifyRequest implements JsonBean
{
	public String phoneNumber;
	public String code;
	public String token;
	
	
	public PhoneVerifyRequest(String phoneNumber,String code,String token){
		this.phoneNumber = phoneNumber;
		this.code = code;
		this.token = token;
	}
	
	@Override
	public JSONObject toJson()
	{
		JSONObject obj = null;
		try
		{
			obj = new JSONObject();
			obj.put("phone_number", phoneNumber);
			obj.put("code", code);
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
