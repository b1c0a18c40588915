package com.brabevel.sdk.common.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.brabevel.sdk.user.controller.UserDataUploader;

/**
 * SDK 启动准备
 */
public class ActivityUtils {

    public static final int REQUEST_STORAGE = 1001;

    /**
     * Opens the SDK's store, loads the ad-tracking libraries and fetches the WeChat app id.
     */
    public static void init(Activity activity) {
        UserDataUploader.init(activity);
        LibraryManager.getInstance().load(activity);
        UserDataUploader.fetchWechatAppId(activity);
    }

    /**
     * Asks for the storage permission that saving the new account's screenshot needs.
     */
    public static void prepare(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceUtils.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }
}
