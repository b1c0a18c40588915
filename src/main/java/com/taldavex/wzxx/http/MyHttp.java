package com.taldavex.wzxx.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brabevel.sdk.common.utils.NetworkClient;

/**
 * 游戏服务器请求
 * <p>sendData posts a JSON body on a background thread and hands the reply text to the handler as
 * msg.obj; a failed request hands on an empty text, so the handler always hears back.</p>
 */
public class MyHttp {
    private static final String TAG = "MyHttp";
    private static MyHttp _instance;

    public static MyHttp Ins() {
        if (_instance == null) {
            _instance = new MyHttp();
        }
        return _instance;
    }

    public void sendData(final String jsonString, final Handler handler, final String url) {
        new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.obj = post(jsonString, url);
                handler.sendMessage(msg);
            }
        }.start();
    }

    private String post(String jsonString, String url) {
        try {
            return NetworkClient.postJson(url, jsonString);
        } catch (Exception e) {
            Log.e(TAG, "POST " + url + " failed: " + e);
            return "";
        }
    }
}
