/*
 * Reads a login answer. The shared status part is parsed into extraInfo from the top-level object,
 * and the account fields are parsed from the object under "data". It never serialises itself.
 */
package com.brabevel.sdk.user.dao;

import com.brabevel.sdk.common.dao.ApiResponse;
import com.brabevel.sdk.common.dao.JsonBean;

import org.json.JSONObject;

public class LoginResponse implements JsonBean
{
	public ApiResponse extraInfo = new ApiResponse();

	public String openId;
	public String token;
	public int userStatus;
	public String home;
	public String h5RedPackageUrl;
	
	public int age;
	public String birthday;
	public int gender;

	/**
	 * These two start at false and 60, so an answer without a "data" object leaves them at exactly
	 * those values.
	 */
	public boolean needOnlineHeart = false;
	public int onlineHeartInterval = 60;
	
	public int getAge(){ 
		return age;
	}
	public String getBirthday(){
		return birthday;
	}
	public int getGender(){
		return gender;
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
		// When this bean is used as a request body, NetworkClient sends "{}".
		return null;
	}

	@Override
	public void fromJson(JSONObject src)
	{
		if (src == null)
			return;
		try
		{
			// Parses the same top-level object, not the "data" object, so status fields and
			// account fields come from different levels.
			extraInfo.fromJson(src);
			// If "data" holds something other than an object, the cast throws and the catch leaves
			// every field at its earlier value.
			JSONObject obj = (JSONObject) src.opt(getDataKey());
			if (obj != null)
			{
				// Missing keys default to "" for strings, 0 for numbers and 60 for the heartbeat
				// interval; they do not keep null.
				openId = obj.optString("openid", "");
				userStatus = obj.optInt("user_st", 0);
				home = obj.optString("home", "");
				h5RedPackageUrl = obj.optString("h5_red_package_url", "");
				token = obj.optString("token", "");
				
				age=obj.optInt("age",0);
				gender=obj.optInt("gender",0);
				birthday=obj.optString("birthday","");
				
				needOnlineHeart = obj.optBoolean("need_online_heart");
				onlineHeartInterval = obj.optInt("online_heart_interval", 60);
			}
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
