/*
 * Request body for reporting a game role: the event name, role and server identity, level, the
 * caller's openid and token, and an optional map as a JSON string. UserDataUploader fills it
 * through the setters and NetworkClient serializes it with toJson; fromJson and getDataKey do
 * nothing.
 */
package com.brabevel.sdk.user.dao;

import com.brabevel.sdk.common.dao.JsonBean;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleReportRequest implements JsonBean
{
	/**
	 * A primitive, so it is always written, as 0 when it was never set.
	 */
	public int level;
	/**
	 * Already serialized JSON text; toJson puts it under emap as a string, not as a nested object.
	 */
	public String extraMap;
	public String openId;
	public String token;
	public String eName;
	public String roleId;
	public String roleName;
	public String serverId;
	public String serverName;

	public void setLevel(int level)
	{
		this.level=level;
	}
	
	public void setExtraMap(String extraMap)
	{
		this.extraMap=extraMap;
	}
	
	@Override
	public JSONObject toJson()
	{
		JSONObject obj = null;
		try
		{
			obj = new JSONObject();
			obj.put("openid", openId);
			obj.put("token",token);
			obj.put("ename", eName);
			obj.put("role_id",roleId);
			obj.put("role_name",roleName);
			obj.put("server_id",serverId);
			obj.put("server_name",serverName);
			obj.put("level",level);
			// Left null when no map is supplied; put then removes the emap key, so it is absent
			// from the body.
			obj.put("emap",extraMap);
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

	public void setEName(String eName)
	{
		this.eName = eName;
	}

	public void setOpenId(String openId)
	{
		this.openId = openId;
	}

	public void setRoleId(String roleId)
	{
		this.roleId = roleId;
	}

	public void setRoleName(String roleName)
	{
		this.roleName = roleName;
	}

	public void setServerId(String serverId)
	{
		this.serverId = serverId;
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

}
