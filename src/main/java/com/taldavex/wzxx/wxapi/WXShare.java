/*
 * Builds a WeChat web-page share from the app's string resources and a thumbnail drawable, then
 * sends it to a chat. It returns whether WeChat accepted the request.
 */
package com.taldavex.wzxx.wxapi;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.taldavex.wzxx.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * 微信分享
 */
public class WXShare {

    /**
     * Shares the game's web page to a WeChat chat, with the given drawable as its thumbnail.
     */
    public static boolean shareWebPage(Context context, int thumbId) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = context.getString(R.string.wx_share_url);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = context.getString(R.string.wx_share_title);
        msg.description = context.getString(R.string.wx_share_description);
        // An id that fails to decode gives a null bitmap, which is passed on unchanged.
        msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), thumbId));

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each transaction label differ between shares.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // True only means the request was handed over; the user can still cancel the share
        // afterwards.
        return WXAPI.wxApi.sendReq(req);
    }
}
