/*
 * Parses the server's reply to a role report: openid, token, server id and role id come from the
 * nested data object, and ApiResponse reads the status from the top level. UserDataUploader checks
 * for status 200 and then stores the token from this reply if it is not blank.
 */
package com.brabevel.sdk.user.dao;

import com.brabevel.sdk.common.dao.ApiResponse;
import com.brabevel.sdk.common.dao.JsonBean;

import org.json.JSONObject;

public class RoleReportResponse implements JsonBean{
	public String openId;
	public String token;
	public String serverId;
	public String roleId;
	public ApiResponse extraInfo = new ApiResponse();

	
	@Override
	public JSONObject toJson()
	{
		return null;
	}

	@Override
	public void fromJson(JSONObject src)
	{
		if(src == null)
		{
			return;
		}
		try{
			// A missing data object leaves all four fields null, while the status is still parsed.
			JSONObject obj = src.optJSONObject(getDataKey());
			if(obj != null)
			{
				openId = obj.optString("openid", "");
				// A missing token becomes an empty string, which UserDataUploader treats as no new
				// token.
				token = obj.optString("token", "");
				serverId = obj.optString("server_id", "");
				roleId = obj.optString("role_id", "");
			}
			extraInfo.fromJson(src);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public String getDataKey()
	{
		return "data";
	}
	
	
	public String getOpenId()
	{
		return openId;
	}

	public ApiResponse getExtraInfo()
	{
		return extraInfo;
	}

	public String getRoleId()
	{
		return roleId;
	}

	public String getServerId()
	{
		return serverId;
	}
	
	
	public String getToken()
	{
		return token;
	}

}
