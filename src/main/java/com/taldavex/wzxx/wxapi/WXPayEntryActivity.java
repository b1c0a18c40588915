/*
 * Sends a pay order from the game server to WeChat through the shared WXAPI.wxApi. WeChat then
 * reopens this activity with its answer. The activity forwards the outcome of pay responses only,
 * and it closes after handling any response.
 */
package com.taldavex.wzxx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.taldavex.wzxx.event.MyEventType;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付
 * <p>wxPay sends the game server's pay order to WeChat; WeChat answers through this activity,
 * which broadcasts the answer's errCode as "weixin.Pay.Event".</p>
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Needs all seven keys as strings. If any key is missing, getString throws, so false is
     * returned and nothing is sent.
     */
    public static boolean wxPay(String message) {
        try {
            JSONObject json = new JSONObject(message);
            PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
            // True only means WeChat accepted the request; the pay result arrives later through
            // onResp.
            return WXAPI.wxApi.sendReq(req);
        } catch (JSONException e) {
            Log.e("WXPay", "bad pay order: " + message);
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPI.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent returns the newest answer and not the
        // one the activity started with.
        setIntent(intent);
        WXAPI.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Limited to this app's package, so only the game's own receivers get the errCode.
            Intent intent = new Intent(MyEventType.Event_Broad_WX_Pay);
            intent.putExtra("errCode", baseResp.errCode);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        // Finishes for every response, pay or not, so the activity never lingers on screen.
        finish();
    }
}
