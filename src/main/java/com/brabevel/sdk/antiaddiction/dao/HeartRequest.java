/*
 * Holds one heartbeat's request body: the app id from DeviceUtils, the caller's token and the
 * running flag. toJson sends them as app_id, token and open_app. Only serialization is used;
 * fromJson and getDataKey do nothing.
 */
package com.brabevel.sdk.antiaddiction.dao;

import android.content.Context;

import com.brabevel.sdk.common.dao.JsonBean;
import com.brabevel.sdk.common.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartRequest implements JsonBean {

    public String appId;
    public String token;
    public boolean openApp;

    public HeartRequest(Context context, String token, boolean running) {
        this.appId = DeviceUtils.getAppId(context);
        this.token = token;
        this.openApp = running;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("app_id", appId);
            obj.put("token", token);
            obj.put("open_app", openApp);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed put gives the caller null rather than a partly filled object.
            obj = null;
        }
        return obj;
    }

    @Override
    public void fromJson(JSONObject obj) {

    }

    @Override
    public String getDataKey() {
        return null;
    }

}
