package com.taldavex.wzxx.event;

/**
 * Broadcast action names. The sender and the receiver must use the identical string to match.
 */
public class MyEventType {
    //广播

    //广播 - 支付宝支付
    public static final String Event_Broad_Alipay_Pay = "alipay.Pay.Event";

    //广播 - 微信 登录code
    public static final String Event_Broad_WX_CODE = "weixin.Code.Event";
    //广播 - 微信支付
    public static final String Event_Broad_WX_Pay = "weixin.Pay.Event";
}
