/*
 * Parses the server reply to an order request: the status goes into ApiResponse, and the order id,
 * pay URL and order_heart flag and message come from the "data" object. PayActivity checks the
 * status code first and then reads the matching fields. toJson returns null.
 */
package com.brabevel.sdk.pay.dao;

import com.brabevel.sdk.common.dao.ApiResponse;
import com.brabevel.sdk.common.dao.JsonBean;

import org.json.JSONObject;

public class OrderResponse implements JsonBean{

	public String orderId;
	public String payUrl;

	public boolean orderHeart;
	public String orderHeartMsg;

	public ApiResponse status = new ApiResponse();


	@Override
	public JSONObject toJson() {
		return null;
	}

	@Override
	public void fromJson(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			status.fromJson(json);
			// If "data" is present but is not a JSON object, the cast throws, the catch absorbs
			// it, and every data field stays unset.
			JSONObject data = (JSONObject) json.opt(getDataKey());
			if (data != null) {
				orderId = data.optString("orderid", "");
				payUrl = data.optString("payurl", "");
				// getBoolean throws when "order_heart" is missing or not a boolean; orderId and
				// payUrl are already set then, but orderHeartMsg stays null.
				orderHeart = data.getBoolean("order_heart");
				orderHeartMsg = data.optString("order_heart_msg", "");
			}
			status.fromJson(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getDataKey() {
		return "data";
	}

	public String getOrderHeartMsg() {
		return orderHeartMsg;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public ApiResponse getStatus() {
		return status;
	}

	public boolean isOrderHeart() {
		return orderHeart;
	}

}
