/*
 * Snapshots device, app and network identity once, in the constructor, and turns it into the JSON
 * object the SDK sends; nothing is read again later, so a new instance is needed to see changes.
 * The device id falls back from the IMEI to a pseudo id built from Build fields, and the network
 * label is composed from two DeviceUtils lookups.
 */
package com.brabevel.sdk.common.dao;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.brabevel.sdk.common.utils.DeviceUtils;
import com.brabevel.sdk.common.utils.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo implements JsonBean
{
	public String appId;
	public String deviceId;
	public String deviceType;
	public String osName = "android";
	public String platformName = "app";
	public String channelId;
	public String oaid;
	public String macAddress;
	public String network;
	public String osVersion;
	public String gameVersion;
	public String sdkVersion = "2.0.2";

	public DeviceInfo(Context context)
	{
		appId = DeviceUtils.getAppId(context);
		deviceId = DeviceUtils.getImei(context);
		// getImei returns "" without phone-state permission, which sends this branch to the pseudo
		// id.
		if (TextUtils.isEmpty(deviceId))
		{
			deviceId = DeviceUtils.getPseudoDeviceId();
		}
		deviceType = Build.MODEL;
		channelId = DeviceUtils.getChannelId(context);
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		macAddress = wifi.getConnectionInfo().getMacAddress();
		if (macAddress == null || "".equals(macAddress))
		{
			macAddress = "";
		}
		oaid = SharedPrefs.getString(context, "brabevel_oaid");
		network = DeviceUtils.getNetworkType(context);
		// No active network gives null from getNetworkType; a WiFi link turns, say, HomeNet into
		// wifi_HomeNet.
		if (network == null)
		{
			network = "unknown";
		} else
		{
			if (DeviceUtils.isWifiConnected(context))
			{
				network = "wifi_" + network;
			}
		}
		osVersion = android.os.Build.VERSION.RELEASE;
		PackageManager packageManager = context.getPackageManager();
		try
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			gameVersion = packageInfo.versionCode + "";
		} catch (PackageManager.NameNotFoundException e)
		{
			gameVersion = "0";
		}
	}

	/**
	 * Left empty: the class is only serialized outward.
	 */
	@Override
	public void fromJson(JSONObject jsonObject)
	{

	}

	@Override
	public JSONObject toJson()
	{

		JSONObject jsonObject = null;
		try
		{
			// Any null field is dropped from the object, because JSONObject.put with a null value
			// removes the key.
			jsonObject = new JSONObject();
			jsonObject.put("app_id", appId);
			jsonObject.put("channel_id", channelId);
			jsonObject.put("os", osName);
			jsonObject.put("platform", platformName);
			jsonObject.put("device_id", deviceId);
			jsonObject.put("device_type", deviceType);
			jsonObject.put("oaid", oaid);
			jsonObject.put("mac", macAddress);
			jsonObject.put("network", network);
			jsonObject.put("os_ver", osVersion);
			jsonObject.put("game_ver", gameVersion);
			jsonObject.put("sdk_ver", sdkVersion);
		} catch (JSONException e)
		{
			e.printStackTrace();
			// A failed put yields null rather than a partial object.
			jsonObject = null;
		}

		return jsonObject;
	}

	@Override
	public String getDataKey()
	{
		return null;
	}
}
