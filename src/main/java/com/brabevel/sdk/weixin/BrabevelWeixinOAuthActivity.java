package com.brabevel.sdk.weixin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.brabevel.sdk.common.utils.Logger;
import com.brabevel.sdk.common.utils.SharedPrefs;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权登录
 * <p>The game's wxapi.WXEntryActivity extends this class and broadcasts the code of each WeChat
 * authorisation as "weixin.Code.Event"; startAuth asks WeChat for a code with the app id that the
 * server gave (brabevel_weixin_appid) and hands the next such code to its callback.</p>
 */
public class BrabevelWeixinOAuthActivity extends Activity {

    public static final String ACTION_WX_CODE = "weixin.Code.Event";

    public interface AuthCallback {
        void onAuthCode(String code);
    }

    public static void startAuth(final Activity activity, final AuthCallback callback) {
        String appId = SharedPrefs.getString(activity, "brabevel_weixin_appid");
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activity.unregisterReceiver(this);
                callback.onAuthCode(intent.getStringExtra("code"));
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_WX_CODE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "brabevel_wx_login";
        if (!api.sendReq(req)) {
            Logger.warn("WeChat auth request not sent, WeChat installed: " + api.isWXAppInstalled());
        }
    }
}
