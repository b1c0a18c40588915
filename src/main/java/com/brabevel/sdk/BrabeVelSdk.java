/*
 * Routes a game's SDK calls to the SDK's own screens, event uploads, floating button and ad
 * libraries, all through one lazily created shared instance. Login, account switch and payment
 * each open an activity. Init, custom events, role creation and level changes are sent to
 * UserDataUploader. The lifecycle methods forward to the two optional libraries from
 * LibraryManager and then pause or resume AntiAddictionManager. Its heartbeat starts only once
 * onRoleLoginEvent's upload succeeds, so until start() has run, onResume and onPause reach it only
 * as a logged warning.
 */
package com.brabevel.sdk;

import android.app.Activity;
import android.content.Context;

import com.brabevel.commonlibrary.IGDTLibrary;
import com.brabevel.commonlibrary.IToutiaoLibrary;
import com.brabevel.sdk.Interface.ILoginCallback;
import com.brabevel.sdk.Interface.IPayCallback;
import com.brabevel.sdk.antiaddiction.AntiAddictionManager;
import com.brabevel.sdk.common.utils.ActivityUtils;
import com.brabevel.sdk.common.utils.DeviceUtils;
import com.brabevel.sdk.common.utils.LibraryManager;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.ToastUtils;
import com.brabevel.sdk.common.view.DragFloatActionButton;
import com.brabevel.sdk.pay.PayActivity;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.controller.UserDataUploader;

import java.util.HashMap;

/**
 * 游戏SDK实现类
 * <p>所有游戏对外的接口</p>
 */
public class BrabeVelSdk {

    public static BrabeVelSdk instance;

    /**
     * Synchronized, so two threads making the first call at once still get one instance. The
     * public field stays null until this has run once.
     */
    public static synchronized BrabeVelSdk getInstance() {
        if (instance == null) {
            instance = new BrabeVelSdk();
        }
        return instance;
    }


    /**
     * 初始化函数
     */
    public void init(Activity activity) {
        ActivityUtils.init(activity);
        // Reports SDK start with data type "sdkinit", the same event that BrabeVelSingleSdk.init
        // sends.
        UserExtraData extraData = new UserExtraData();
        extraData.setDataType("sdkinit");
        UserDataUploader.uploadExtraData(activity, extraData);
    }

    /**
     * 登录，打开账号界面
     */
    public void login(Activity activity, final ILoginCallback callback) {
        AccountActivity.startLogin(activity, callback);
    }


    /**
     * game logout
     *
     * <p>opens the account screen to switch account</p>
     */
    public void logout(Activity activity) {
        AccountActivity.startSwitchAccount(activity);
    }

    /**
     * 关闭悬浮球
     */
    public void exit(Activity activity) {
        // Same removal as hideDragonController; exit differs only by the uploader call that
        // follows.
        DragFloatActionButton.getInstance(activity).removeFromWindow();
        UserDataUploader.init(activity);
    }

    /**
     * 隐藏悬浮按钮
     */
    public void hideDragonController(Activity activity) {
        DragFloatActionButton.getInstance(activity).removeFromWindow();
    }

    /**
     * 在指定位置展示悬浮按钮
     */
    public void showDragonController(Activity activity, int x, int y) {
        // x and y are passed unchanged to attach; hideDragonController or exit removes the button
        // again.
        DragFloatActionButton.getInstance(activity).attach(x, y);
    }

    public void onEvent(Context context, UserExtraData extraData) {
        UserDataUploader.uploadExtraData(context, extraData);
    }

    public void onEvent(Context context, UserExtraData extraData, HashMap<String, String> keyValueMap) {
        // Same upload as the two-argument overload, with the key/value pairs passed on as given.
        UserDataUploader.uploadExtraDataWithMap(context, extraData, keyValueMap);
    }

    /**
     * resume
     */
    public void onResume(Activity activity) {
        // Each getter can return null when that library is absent, so each call is guarded. The ad
        // libraries are resumed before the anti-addiction timer.
        IGDTLibrary sdkGDT = LibraryManager.getInstance().getGdtLibrary();
        if (sdkGDT != null) {
            sdkGDT.startApp();
        }

        IToutiaoLibrary sdkTT = LibraryManager.getInstance().getToutiaoLibrary();
        if (sdkTT != null) {
            sdkTT.onResume(activity);
        }
        // Reschedules the heartbeat only if an earlier onPause moved the manager to its stopped
        // state; otherwise it only logs.
        AntiAddictionManager.getInstance(activity).onGameResume();
    }

    /**
     * pause
     */
    public void onPause(Activity activity) {
        IToutiaoLibrary sdkTT = LibraryManager.getInstance().getToutiaoLibrary();
        if (sdkTT != null) {
            sdkTT.onPause(activity);
        }
        AntiAddictionManager.getInstance(activity).onGamePause();
    }

    /**
     * 用户进入游戏界面，调用此函数
     */
    public void onRoleLoginEvent(final Activity activity, UserExtraData extraData) {
        // The anti-addiction heartbeat starts only after this upload reports success. On failure
        // nothing starts, and if start() has never run, later onResume and onPause calls only log.
        UserDataUploader.uploadExtraDataWithCallback(activity, extraData, new UserDataUploader.UploadCallback() {
            @Override
            public void onSuccess() {
                AntiAddictionManager.getInstance(activity).start();
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * 用户创建角色成功，调用此函数
     */
    public void onCreateRoleEvent(Context context, UserExtraData extraData) {
        UserDataUploader.uploadExtraData(context, extraData);
    }

    /**
     * 用户游戏等级升级时，调用此函数
     */
    public void onLevelEvent(Context context, UserExtraData extraData) {
        UserDataUploader.uploadExtraData(context, extraData);
    }

    /**
     * pay activity
     *
     * @param activity current activity
     * @param params   pay params
     */
    public void pay(Activity activity, PayParams params) {
        // Passes a null callback, so this overload reports no pay result to the game. With no
        // network only the brabevel_net_error toast appears.
        if (DeviceUtils.isNetworkAvailable(activity)) {
            PayActivity.start(activity, params, null);
        } else {
            ToastUtils.showToast(activity, ResourceUtils.getString(activity, "brabevel_net_error"));
        }
    }

    /**
     * pay activity
     *
     * @param activity current activity
     * @param params   pay params
     * @param callback pay callback
     */
    public void pay(Activity activity, PayParams params, IPayCallback callback) {
        // Without a network neither onSuccess nor onFail is called; only the toast appears.
        if (DeviceUtils.isNetworkAvailable(activity)) {
            PayActivity.start(activity, params, callback);
        } else {
            ToastUtils.showToast(activity, ResourceUtils.getString(activity, "brabevel_net_error"));
        }
    }
}
