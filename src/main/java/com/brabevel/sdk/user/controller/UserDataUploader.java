/*
 * Sends role reports to the server and fetches a WeChat app id, each on a new background thread so
 * the caller never blocks. The openid and token are read from SharedPrefs. A successful
 * callback-style report may replace the stored token, and a successful config fetch stores the
 * WeChat app id under its own key. uploadExtraData goes through uploadExtraDataWithMap with no map
 * and reports no outcome, while uploadExtraDataWithCallback uses a different NetworkClient call
 * and reports success or failure.
 */
package com.brabevel.sdk.user.controller;

import android.content.Context;

import com.brabevel.sdk.UserExtraData;
import com.brabevel.sdk.common.utils.NetworkClient;
import com.brabevel.sdk.common.utils.SharedPrefs;
import com.brabevel.sdk.user.dao.AppIdRequest;
import com.brabevel.sdk.user.dao.RoleReportRequest;
import com.brabevel.sdk.user.dao.RoleReportResponse;
import com.brabevel.sdk.user.dao.WechatConfigResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class UserDataUploader
{

	/**
	 * 上报用户数据回调
	 */
	public interface UploadCallback
	{
		public void onSuccess();

		public void onFail();
	}

	/**
	 * 初始化数据上报
	 * 
	 * @param context
	 */
	public static void init(Context context)
	{
		// Only forwards the context to SharedPrefs; the methods below read and write SharedPrefs
		// but never call init themselves.
		SharedPrefs.init(context);
	}

	/**
	 * 上报用户数据
	 * 
	 * @param context
	 * @param extraData
	 */
	public static void uploadExtraData(Context context, UserExtraData extraData)
	{
		// Fire-and-forget: no map and no callback, so a failed report is never reported back to
		// the caller.
		uploadExtraDataWithMap(context, extraData, null);
	}

	public static void uploadExtraDataWithCallback(final Context context, final UserExtraData extraData,
			final UploadCallback callback)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				// Read on the worker thread when the report is sent, so a token saved by an
				// earlier report is picked up.
				String openId = SharedPrefs.getString(context, "brabevel_sdk_openid");
				String token = SharedPrefs.getString(context, "brabevel_sdk_token");

				RoleReportRequest roleReportRequest = new RoleReportRequest();
				roleReportRequest.setEName(extraData.getDataType());
				roleReportRequest.setOpenId(openId);
				roleReportRequest.setToken(token);
				roleReportRequest.setRoleId(extraData.getRoleID());
				roleReportRequest.setRoleName(extraData.getRoleName());
				roleReportRequest.setServerId(extraData.getServerID());
				roleReportRequest.setServerName(extraData.getServerName());
				roleReportRequest.setLevel(extraData.getLevel());

				RoleReportResponse roleReportResponse = NetworkClient.getInstance(context).requestRoleReport(roleReportRequest);
				// A null response or any status other than 200 counts as failure. callback is
				// invoked on both paths without a null check.
				if (roleReportResponse == null || roleReportResponse.getExtraInfo().getStatus() != 200)
				{
					callback.onFail();
				}
				else
				{
					String tokenRes = roleReportResponse.getToken();
					// A blank or missing token leaves the stored one unchanged; otherwise the
					// server's token replaces it for later reports.
					if (tokenRes != null && tokenRes.trim().length() != 0)
						SharedPrefs.putString(context, "brabevel_sdk_token", tokenRes);
					callback.onSuccess();
				}
			}
		}.start();
	}

	/**
	 * 带有extraMap用户数据上报
	 * 
	 * @param context
	 * @param extraData
	 */
	public static void uploadExtraDataWithMap(final Context context, final UserExtraData extraData,
			final HashMap<String, String> extraMap)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				String openId = SharedPrefs.getString(context, "brabevel_sdk_openid");
				String token = SharedPrefs.getString(context, "brabevel_sdk_token");

				RoleReportRequest roleReportRequest = new RoleReportRequest();
				roleReportRequest.setEName(extraData.getDataType());
				roleReportRequest.setOpenId(openId);
				roleReportRequest.setToken(token);
				roleReportRequest.setRoleId(extraData.getRoleID());
				roleReportRequest.setRoleName(extraData.getRoleName());
				roleReportRequest.setServerId(extraData.getServerID());
				roleReportRequest.setServerName(extraData.getServerName());
				roleReportRequest.setLevel(extraData.getLevel());

				// The map is serialized to a JSON string and sent as emap; if the conversion
				// throws, the report is still sent without it.
				if (extraMap != null)
				{
					try
					{
						JSONObject jobj = new JSONObject(extraMap);
						roleReportRequest.setExtraMap(jobj.toString());
					} catch (Exception e)
					{
					}
				}

				// The result of sendRoleReport is not looked at, unlike in the callback variant.
				NetworkClient.getInstance(context).sendRoleReport(roleReportRequest);
			}
		}.start();
	}

	public static void fetchWechatAppId(final Context context)
	{
		new Thread()
		{
			@Override
			public void run()
			{

				WechatConfigResponse wechatConfigResponse = NetworkClient.getInstance(context)
						.requestWechatConfig(new AppIdRequest(context));
				// On failure nothing is written, so any app id stored earlier is kept.
				if (wechatConfigResponse == null || wechatConfigResponse.getExtraInfo().getStatus() != 200)
				{
				}
				else
				{
					SharedPrefs.putString(context, "brabevel_weixin_appid", wechatConfigResponse.getWechatAppId());
				}
			}
		}.start();
	}
}
