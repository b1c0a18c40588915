/*
 * Parses a heartbeat answer. The header's status and message come through ApiResponse, then
 * need_online_heart and online_heart_interval come from the object named by getDataKey. Fields
 * keep their defaults wherever parsing stops early.
 */
package com.brabevel.sdk.antiaddiction.dao;

import com.brabevel.sdk.common.dao.ApiResponse;
import com.brabevel.sdk.common.dao.JsonBean;

import org.json.JSONObject;

/**
 * 在线时长验证返回
 *
 */
public class OnlineHeartResponse implements JsonBean {

    public boolean needOnlineHeart = false;
    /**
     * Stays 60 when the answer has no data object. A data object without the interval key gives
     * optInt's 0 instead, which AntiAddictionManager turns into 300 seconds.
     */
    public int heartInterval = 60;
    public ApiResponse header;

    public OnlineHeartResponse() {
        header = new ApiResponse();
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    @Override
    public void fromJson(JSONObject obj) {
        // A null object leaves every default, including the freshly constructed header.
        if (obj == null) {
            return;
        }

        try {
            header.fromJson(obj);
            // getDataKey names the payload object. A non-object value throws
            // ClassCastException, which is caught below after the header has already been read.
            JSONObject dataObj = (JSONObject) obj.opt(getDataKey());
            if (dataObj != null) {
                this.needOnlineHeart = dataObj.optBoolean("need_online_heart");
                this.heartInterval = dataObj.optInt("online_heart_interval");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getDataKey() {
        return "data";
    }

    public int getHeartInterval() {
        return heartInterval;
    }

    public ApiResponse getHeader() {
        return header;
    }

    public boolean isNeedOnlineHeart() {
        return needOnlineHeart;
    }
}
