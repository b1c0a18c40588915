package com.brabevel.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brabevel.sdk.user.dao.LoginResponse;

/**
 * SDK 本地存储 (one preferences file). A missing string reads as "", a missing number as 0.
 */
public class SharedPrefs {

    public static final String PREFS_NAME = "brabevel_sdk_prefs";

    /**
     * Opens the preferences file, so that it is loaded before the first read.
     */
    public static void init(Context context) {
        get(context);
    }

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return get(context).getString(key, "");
    }

    public static int getInt(Context context, String key) {
        return get(context).getInt(key, 0);
    }

    public static boolean getBoolean(Context context, String key) {
        return get(context).getBoolean(key, false);
    }

    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).commit();
    }

    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Keeps what a login answer says about the account: token, open id, name, its pages, status
     * bits and the heartbeat settings.
     */
    public static void saveLoginInfo(Context context, LoginResponse result, String accountName) {
        putString(context, "brabevel_sdk_token", result.getToken());
        putString(context, "brabevel_sdk_openid", result.getOpenId());
        putString(context, "brabevel_sdk_account", accountName);
        putString(context, "brabevel_sdk_home", result.getHome());
        putString(context, "brabevel_red_envelope_home", result.getH5RedPackageUrl());
        putInt(context, "brabevel_sdk_account_st", result.getUserStatus());
        putBoolean(context, "brabevel_need_online_heart", result.isNeedOnlineHeart());
        putInt(context, "brabevel_online_heart_interval", result.getOnlineHeartInterval());
    }
}
