/*
 * Receives WeChat's replies to login and share requests. onCreate hands the launching intent to
 * the shared WXAPI.wxApi with this activity as the event handler, so wxApi must be set beforehand.
 * The SDK then calls onResp, which branches on the error code and then on the response type. A
 * successful login broadcasts the returned code inside this app. Refusal, cancellation, other
 * errors and a finished share close the activity.
 */
package com.taldavex.wzxx.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.taldavex.wzxx.event.MyEventType;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.brabevel.sdk.weixin.BrabevelWeixinOAuthActivity;

//继承BrabevelWeixinOAuthActivity即可
public class WXEntryActivity extends BrabevelWeixinOAuthActivity implements IWXAPIEventHandler {

    //类型是登录
    private static final int RETURN_MSG_TYPE_LOGIN = 1;

    //类型是分享
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    @Override
    public void onCreate(Bundle saveBundle) {
        super.onCreate(saveBundle);
        // Passing this as the handler routes the parsed response back into onResp on the same
        // activity.
        WXAPI.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("微信", "code:微信返回消息 errCode:" + baseResp.errCode + " getType:" + baseResp.getType());
        // ErrCode比较
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL: {
                //发送被拒绝或取消
                if (RETURN_MSG_TYPE_SHARE == baseResp.getType()) {
                    Log.d("微信", "分享失败 ");
                } else {
                    Log.d("微信", "code:登录失败 ");
                }
                finish();
                break;
            }

            case BaseResp.ErrCode.ERR_OK: {
                //发送成功
                switch (baseResp.getType()) {
                    // A login response is a SendAuth.Resp, so the cast exposes the authorization
                    // code.
                    case RETURN_MSG_TYPE_LOGIN:

                        //把微信返回的code广播出去
                        String code = ((SendAuth.Resp) baseResp).code;
                        Log.e("微信", "code: " + code);

                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putString("code", code);
                        intent.putExtras(b);
                        intent.setAction(MyEventType.Event_Broad_WX_CODE);
                        // Setting the package keeps the broadcast, and the code in it, within this
                        // app's own receivers.
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);

                        finish();
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        //微信发送成功
                        Log.e("微信", "code: " + "微信分享返回");
                        finish();
                        break;

                    default:
                        break;
                }
                break;
            }

            // Every other error code also closes the activity; only the log line at the top
            // records it.
            default:
                finish();
                break;
        }
    }
}
