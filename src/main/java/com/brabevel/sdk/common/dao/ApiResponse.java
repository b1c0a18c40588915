/*
 * Holds the status code and message parsed from a server reply; callers compare status with
 * SUCCESS_CODE, and serialization only runs inward.
 */
package com.brabevel.sdk.common.dao;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse implements JsonBean
{
	public int status;
	public String msg;
	public static final int SUCCESS_CODE = 200;

	@Override
	public JSONObject toJson()
	{
		return null;
	}

	@Override
	public void fromJson(JSONObject jsonObject)
	{
		if (jsonObject != null)
		{
			try
			{
				// If msg is absent, status stays set and the error is only printed.
				status = jsonObject.getInt("status");
				msg = jsonObject.getString("msg");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getDataKey()
	{
		return null;
	}

	public String getMsg() {return msg;}

	public int getStatus() {return status;}
}
