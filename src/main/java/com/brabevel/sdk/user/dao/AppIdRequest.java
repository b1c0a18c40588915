/*
 * Request body carrying only the app id, which is read from DeviceUtils when the object is built;
 * UserDataUploader passes it to NetworkClient's WeChat config request. Only toJson does any work:
 * fromJson ignores its input and getDataKey returns null.
 */
package com.brabevel.sdk.user.dao;

import android.content.Context;

import com.brabevel.sdk.common.dao.JsonBean;
import com.brabevel.sdk.common.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppIdRequest implements JsonBean
{
	public String appId;
	
	public AppIdRequest(Context context){
		this.appId = DeviceUtils.getAppId(context);
	}
	
	@Override
	public JSONObject toJson()
	{
		JSONObject obj = null;
		try
		{
			obj = new JSONObject();
			// On a JSONException the method returns null instead of a partly built object.
			obj.put("app_id", appId);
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
