/*
 * Contract for beans converted to and from org.json objects.
 */
package com.brabevel.sdk.common.dao;

import org.json.JSONObject;

public interface JsonBean
{
	JSONObject toJson();
	void fromJson(JSONObject jsonObject);
	String getDataKey();
}
