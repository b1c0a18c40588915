/*
 * Gives the offline variant a smaller entry point. Quick login, props events and level-ups go
 * through LoginHelper, payment goes through PayActivity, and lifecycle calls reach only the two
 * optional libraries from LibraryManager. Its shared instance is created lazily and separately
 * from BrabeVelSdk's, and nothing here starts the anti-addiction manager.
 */
package com.brabevel.sdk;

import android.app.Activity;
import android.content.Context;

import com.brabevel.commonlibrary.IGDTLibrary;
import com.brabevel.commonlibrary.IToutiaoLibrary;
import com.brabevel.sdk.Interface.ILoginCallback;
import com.brabevel.sdk.Interface.IPayCallback;
import com.brabevel.sdk.common.utils.ActivityUtils;
import com.brabevel.sdk.common.utils.DeviceUtils;
import com.brabevel.sdk.common.utils.LibraryManager;
import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.ToastUtils;
import com.brabevel.sdk.common.view.DragFloatActionButton;
import com.brabevel.sdk.pay.PayActivity;
import com.brabevel.sdk.user.controller.UserDataUploader;
import com.brabevel.sdk.user.utils.LoginHelper;

/**
 * 游戏SDK实现类(单机版本)
 * <p>所有游戏对外的接口</p>
 */
public class BrabeVelSingleSdk {

    public static BrabeVelSingleSdk instance;

    /**
     * Lazily creates one shared instance, separate from the one in BrabeVelSdk.
     */
    public static synchronized BrabeVelSingleSdk getInstance() {
        if (instance == null) {
            instance = new BrabeVelSingleSdk();
        }
        return instance;
    }


    /**
     * 初始化函数
     */
    public void init(Activity activity) {
        // Sends the same start-up event as BrabeVelSdk.init.
        ActivityUtils.init(activity);
        UserExtraData extraData = new UserExtraData();
        extraData.setDataType("sdkinit");
        UserDataUploader.uploadExtraData(activity, extraData);
    }

    /**
     * @param callback 登录回调 <br>
     */
    public void loginFast(Activity activity, final ILoginCallback callback) {
        // Goes through LoginHelper rather than opening AccountActivity as BrabeVelSdk.login does;
        // the callback is handed over as given.
        LoginHelper.getInstance().login(activity, callback);
    }

    /**
     * 关闭悬浮球
     */
    public void exit(Activity activity) {
        DragFloatActionButton.getInstance(activity).removeFromWindow();
        // Same order as BrabeVelSdk.exit: the floating button is removed before
        // UserDataUploader.init runs.
        UserDataUploader.init(activity);
    }

    public void onEvent(Context context, String propsId) {
        // propsId is passed to LoginHelper.sendEvent without any check here.
        LoginHelper.getInstance().sendEvent(context, propsId);
    }

    /**
     * resume
     */
    public void onResume(Context context) {
        // Unlike BrabeVelSdk, resume and pause only forward to the ad libraries. No anti-addiction
        // timer is driven here.
        IGDTLibrary gdtLibrary = LibraryManager.getInstance().getGdtLibrary();
        // The getter can return null when the library is absent, so each call is guarded.
        if (gdtLibrary != null) {
            gdtLibrary.startApp();
        }

        IToutiaoLibrary sdkTT = LibraryManager.getInstance().getToutiaoLibrary();
        if (sdkTT != null) {
            sdkTT.onResume(context);
        }
    }

    /**
     * pause
     */
    public void onPause(Context context) {
        IToutiaoLibrary sdkTT = LibraryManager.getInstance().getToutiaoLibrary();
        if (sdkTT != null) {
            sdkTT.onPause(context);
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
        // Without a network the callback is never called; only a toast appears.
        if (DeviceUtils.isNetworkAvailable(activity)) {
            PayActivity.start(activity, params, callback);
        } else {
            ToastUtils.showToast(activity, ResourceUtils.getString(activity, "brabevel_net_error"));
        }
    }

    public void onLevelEvent(Context context, int level) {
        // The level is passed through unchanged to LoginHelper, not to UserDataUploader as in
        // BrabeVelSdk.onLevelEvent.
        LoginHelper.getInstance().levelUp(context, level);
    }
}
