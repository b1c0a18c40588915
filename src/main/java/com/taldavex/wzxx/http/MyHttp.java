package com.taldavex.wzxx.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(jsonString.getBytes("utf-8"));
            out.close();
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; in != null && (n = in.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("utf-8");
        } catch (Exception e) {
            Log.e(TAG, "POST " + url + " failed: " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
