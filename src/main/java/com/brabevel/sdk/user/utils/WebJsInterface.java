/*
 * Exposes methods that WebView JavaScript can call. Each one does no work itself: it posts a
 * Message to the supplied Handler, with what set to a MessageType value, so the Handler's thread
 * handles the request. payResult and showToast put their argument in a Bundle under the keys
 * "code" and "tip".
 */
package com.brabevel.sdk.user.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

public class WebJsInterface {
    public Handler handler;
    public Activity activity;

    public WebJsInterface(Activity activity,Handler handler) {
        this.handler = handler;
        this.activity = activity;
    }
    /**
     * The handler must be non-null, since every bridge method calls handler.obtainMessage().
     */
    public WebJsInterface( Handler handler) {
        this.handler = handler;
        this.activity = null;
    }

    /**
     * The explicit value, not the ordinal, is what goes into Message.what, so the numbers stay
     * fixed if the constants are reordered; the receiving Handler must switch on the same numbers,
     * 0 to 7.
     */
    public enum MessageType {
        USEREXIT(0), EXITWEB(1),GETAPPKEY(2),BINDPHONE(3),REALNAME(4),WEIXINLOGIN(5),SHOWTOAST(6),PAYRESULT(7);

        public int value;

        MessageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @JavascriptInterface
    public void callExitAccount() {
        // obtainMessage takes a Message from the pool with this handler as its target, and
        // sendMessage queues it.
        Message msg = handler.obtainMessage();
        msg.what = MessageType.USEREXIT.getValue();
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void callExitWeb() {
        Message msg = handler.obtainMessage();
        msg.what = MessageType.EXITWEB.getValue();
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void callGetAppkey() {
        Message msg = handler.obtainMessage();
        msg.what = MessageType.GETAPPKEY.getValue();
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void callBindPhone() {
        Message msg = handler.obtainMessage();
        msg.what = MessageType.BINDPHONE.getValue();
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void callDoReal() {
        Message msg = handler.obtainMessage();
        msg.what = MessageType.REALNAME.getValue();
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void callWeixinLogin() {
        Message msg = handler.obtainMessage();
        msg.what = MessageType.WEIXINLOGIN.getValue();
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void payResult(int code) {
        Message msg = handler.obtainMessage();
        msg.what = MessageType.PAYRESULT.getValue();
        // The pay code travels in the Bundle under "code"; what alone only says which request it
        // is.
        Bundle data = new Bundle();
        data.putInt("code", code);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void showToast(String tip){
        Message msg = handler.obtainMessage();
        msg.what = MessageType.SHOWTOAST.getValue();

        Bundle data = new Bundle();
        // The receiver reads the text from the key "tip"; a null tip is stored as null.
        data.putString("tip", tip);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
