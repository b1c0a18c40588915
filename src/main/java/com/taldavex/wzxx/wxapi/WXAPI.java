/*
 * Holds the WeChat app ID and the shared IWXAPI instance that WXEntryActivity uses.
 */
package com.taldavex.wzxx.wxapi;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WXAPI {
    //这里的APP_ID换成自己的
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    //IWXAPI 是第三方app和微信通信的openApi接口
    public static IWXAPI wxApi;
}
