/*
 * Request body for identity verification, sending a real name and an ID number together with the
 * session token, with no app id. toJson returns null if building the object fails; the parsing
 * methods are empty.
 */
package com.brabevel.sdk.user.dao;

import com.brabevel.sdk.common.dao.JsonBean;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameRequest implements JsonBean
{
	public String realName;
	public String idNumber;
	public String token;
	
	
	public RealNameRequest(String realName, String idNumber,String token){
		this.realName = realName;
		this.idNumber = idNumber;
		this.token = token;
	}
	
	@Override
	public JSONObject toJson()
	{
		JSONObject obj = null;
		try
		{
			obj = new JSONObject();
			obj.put("real_name", realName);
			// The key is "idnumber" with no underscore, unlike the snake_case keys elsewhere; keep
			// the spelling exactly as written when changing keys.
			obj.put("idnumber", idNumber);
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
