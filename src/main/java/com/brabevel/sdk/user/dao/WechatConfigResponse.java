/*
 * Parses the server reply carrying the WeChat app id from the nested data object, while
 * ApiResponse reads the status from the top level. fetchWechatAppId in UserDataUploader stores the
 * id only when that status is 200.
 */
package com.brabevel.sdk.user.dao;

import com.brabevel.sdk.common.dao.ApiResponse;
import com.brabevel.sdk.common.dao.JsonBean;

import org.json.JSONObject;

public class WechatConfigResponse implements JsonBean
{

	public String wechatAppId;
	/**
	 * Non-null from construction, so a status check never meets a null extraInfo.
	 */
	public ApiResponse extraInfo = new ApiResponse();

	public WechatConfigResponse()
	{

	}

	public String getWechatAppId()
	{
		return wechatAppId;
	}

	public ApiResponse getExtraInfo()
	{
		return extraInfo;
	}

	@Override
	public JSONObject toJson()
	{
		return null;
	}

	@Override
	public void fromJson(JSONObject src)
	{
		if (src == null)
			return;

		try
		{
			JSONObject obj = src.optJSONObject(getDataKey());
			if (obj != null)
			{
				// A missing key gives an empty string, and on a 200 status that empty string is
				// what gets stored as the app id.
				wechatAppId = obj.optString("wechat_app_id", "");
			}
			extraInfo.fromJson(src);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public String getDataKey()
	{
		return "data";
	}

}
