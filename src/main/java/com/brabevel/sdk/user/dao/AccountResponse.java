/*
 * Parses a login-style server reply: account fields come from the nested "data" object, and
 * ApiResponse reads status information from the top-level object. toJson returns null, so this
 * type is only read from JSON and never sent.
 */
package com.brabevel.sdk.user.dao;

import com.brabevel.sdk.common.dao.ApiResponse;
import com.brabevel.sdk.common.dao.JsonBean;

import org.json.JSONObject;

public class AccountResponse implements JsonBean
{
	
	
	/**
	 * Created eagerly, so getExtraInfo never returns null, even when src is null or parsing fails.
	 */
	public ApiResponse extraInfo = new ApiResponse();

	public String openId;
	public String accountName;
	public String accountPwd;
	public int userStatus;
	public String home;
	public String h5RedPackageUrl;
	public String token;


	public boolean needOnlineHeart = false;
	/**
	 * Default until fromJson runs; fromJson uses the same 60 when the reply omits
	 * online_heart_interval.
	 */
	public int onlineHeartInterval = 60;


	public String getAccountName()
	{
		return accountName;
	}

	public String getAccountPwd()
	{
		return accountPwd;
	}

	public String getHome()
	{
		return home;
	}

	public int getOnlineHeartInterval()
	{
		return onlineHeartInterval;
	}

	public String getOpenId()
	{
		return openId;
	}

	public String getH5RedPackageUrl()
	{
		return h5RedPackageUrl;
	}

	public ApiResponse getExtraInfo()
	{
		return extraInfo;
	}

	public String getToken()
	{
		return token;
	}

	public int getUserStatus()
	{
		return userStatus;
	}

	public boolean isNeedOnlineHeart()
	{
		return needOnlineHeart;
	}

	@Override
	public JSONObject toJson()
	{
		return null;
	}

	@Override
	public void fromJson(JSONObject src)
	{
		// A null source leaves every field at its default, including extraInfo.
		if (src == null)
			return;
		try
		{
			// When "data" is missing or is not an object, the account fields stay null, but
			// extraInfo is still parsed from the top level.
			JSONObject obj = src.optJSONObject(getDataKey());
			if (obj != null)
			{
				openId = obj.optString("openid", "");
				accountName = obj.optString("account_name", "");
				accountPwd = obj.optString("account_pwd", "");
				home = obj.optString("home", "");
				h5RedPackageUrl = obj.optString("h5_red_package_url", "");
				token = obj.optString("token", "");
				// A missing or non-numeric user_st becomes 0.
				userStatus = obj.optInt("user_st", 0);
				h5RedPackageUrl = obj.optString("h5_red_package_url", "");
				// optBoolean without a fallback gives false when the key is absent.
				needOnlineHeart = obj.optBoolean("need_online_heart");
				onlineHeartInterval = obj.optInt("online_heart_interval", 60);
			}
			extraInfo.fromJson(src);
		} catch (Exception e)
		{
			// An exception stops parsing partway through; fields assigned before it keep their new
			// values.
			e.printStackTrace();
		}
	}

	@Override
	public String getDataKey()
	{
		return "data";
	}


}
