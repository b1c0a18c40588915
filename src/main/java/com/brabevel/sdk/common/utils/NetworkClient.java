/*
 * Maps each server call to a path and a fresh answer bean, then sends every call through post.
 * post serialises the request, sends it with postJson and fills the bean from the reply. One
 * shared instance holds the context used to read the server address, and each getInstance call
 * replaces that context.
 */
package com.brabevel.sdk.common.utils;

import android.content.Context;

import com.brabevel.sdk.antiaddiction.dao.HeartRequest;
import com.brabevel.sdk.antiaddiction.dao.OnlineHeartResponse;
import com.brabevel.sdk.common.dao.ApiResponse;
import com.brabevel.sdk.common.dao.DeviceInfo;
import com.brabevel.sdk.common.dao.JsonBean;
import com.brabevel.sdk.pay.dao.OrderResponse;
import com.brabevel.sdk.pay.dao.PayOrder;
import com.brabevel.sdk.user.dao.AccountResponse;
import com.brabevel.sdk.user.dao.AppIdRequest;
import com.brabevel.sdk.user.dao.LoginRequest;
import com.brabevel.sdk.user.dao.LoginResponse;
import com.brabevel.sdk.user.dao.PhoneLoginRequest;
import com.brabevel.sdk.user.dao.PhoneVerifyRequest;
import com.brabevel.sdk.user.dao.RealNameRequest;
import com.brabevel.sdk.user.dao.RoleReportRequest;
import com.brabevel.sdk.user.dao.RoleReportResponse;
import com.brabevel.sdk.user.dao.SmsCodeRequest;
import com.brabevel.sdk.user.dao.TokenRequest;
import com.brabevel.sdk.user.dao.WechatConfigResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 与运营服务器的通讯
 * <p>Each request posts its JSON body to the server address named by the manifest meta-data
 * brabevel_server_url plus the request's path, and parses the JSON answer. Blocking: call it off
 * the main thread. A failed connection or an answer that is not JSON gives null.</p>
 */
public class NetworkClient {

    /**
     * Created lazily under the class lock, so concurrent first calls still share one client.
     */
    public static NetworkClient instance;

    public Context context;

    public static synchronized NetworkClient getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkClient();
        }
        // Refreshed on every call and reduced to the application context, so the client never
        // holds a reference to an activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public LoginResponse login(LoginRequest request) {
        return post("user/login", request, new LoginResponse());
    }

    public LoginResponse register(LoginRequest request) {
        return post("user/register", request, new LoginResponse());
    }

    public AccountResponse fastLogin(DeviceInfo deviceInfo) {
        return post("user/fast_login", deviceInfo, new AccountResponse());
    }

    public LoginResponse loginByToken(TokenRequest request) {
        return post("user/token_login", request, new LoginResponse());
    }

    public LoginResponse phoneLogin(PhoneLoginRequest request) {
        return post("user/phone_login", request, new LoginResponse());
    }

    public ApiResponse sendSmsCode(SmsCodeRequest request) {
        return post("user/sms_code", request, new ApiResponse());
    }

    /**
     * 绑定手机号
     */
    public ApiResponse request(PhoneVerifyRequest request) {
        return post("user/bind_phone", request, new ApiResponse());
    }

    public LoginResponse realNameAuth(RealNameRequest request) {
        return post("user/real_name", request, new LoginResponse());
    }

    public RoleReportResponse requestRoleReport(RoleReportRequest request) {
        return post("role/report", request, new RoleReportResponse());
    }

    /**
     * Reports without waiting for anyone to read the answer.
     */
    public void sendRoleReport(RoleReportRequest request) {
        // Makes the same blocking post and drops the parsed answer, so a failure shows up only in
        // the log.
        requestRoleReport(request);
    }

    public WechatConfigResponse requestWechatConfig(AppIdRequest request) {
        return post("config/wechat", request, new WechatConfigResponse());
    }

    public OrderResponse requestOrder(PayOrder order) {
        return post("pay/order", order, new OrderResponse());
    }

    /**
     * 防沉迷心跳
     */
    public OnlineHeartResponse request(HeartRequest request) {
        return post("anti/heart", request, new OnlineHeartResponse());
    }

    /**
     * Returns the same bean that was passed in, once it is filled, or null on any exception, so
     * callers must null-check before reading fields.
     */
    public <T extends JsonBean> T post(String path, JsonBean body, T response) {
        try {
            JSONObject json = body.toJson();
            // A body whose toJson gives null, as LoginResponse does, is sent as "{}". The address
            // is the meta-data value with the path appended, so a value ending in /sdk/ sends
            // role/report to /sdk/role/report.
            String text = postJson(DeviceUtils.getMetaDataValue(context, "brabevel_server_url") + path, json == null ? "{}" : json.toString());
            Logger.log("POST " + path + " -> " + text);
            // Empty or non-JSON text makes the JSONObject constructor throw, which the catch below
            // turns into null.
            response.fromJson(new JSONObject(text));
            return response;
        } catch (Exception e) {
            Logger.warn("POST " + path + " failed: " + e);
            return null;
        }
    }

    /**
     * Posts a JSON body and gives the answer's text, also for an HTTP error status.
     */
    public static String postJson(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Timeouts are 10 s to connect and 15 s to read; when either runs out, a
            // SocketTimeoutException reaches the caller as an IOException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("utf-8"));
            out.close();
            // Statuses of 400 and above are read from the error stream, so a server's error body
            // is still returned. When that stream is null, the loop below never runs and the
            // result is "".
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; in != null && (n = in.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("utf-8");
        } finally {
            // Runs on success and on failure alike, so the connection is released even when
            // writing or reading throws.
            conn.disconnect();
        }
    }
}
