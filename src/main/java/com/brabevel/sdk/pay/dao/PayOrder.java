/*
 * Holds one purchase request. PayActivity.start fills the role, server, product, amount, game
 * order id and extension from PayParams, and the constructor adds the saved login token. toJson
 * turns these into a JSONObject with snake_case keys. fromJson does nothing and getDataKey returns
 * null, so the class only builds outgoing data.
 */
package com.brabevel.sdk.pay.dao;

import android.content.Context;

import com.brabevel.sdk.common.dao.JsonBean;
import com.brabevel.sdk.common.utils.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付订单实体
 */
public class PayOrder implements JsonBean {

	public String roleId;
	public String roleName;


	public String serverId;
	public String serverName;
	// 计费点
	public String productId;
	public String productName;
	/**
	 * The price is kept as a double, so toJson writes it as a JSON number such as 6.0.
	 */
	public double amount;

	public String gameOrderId;
	public String extension;
	/**
	 * Filled once by the constructor and otherwise changed only through setToken.
	 */
	public String token;

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setGameOrderId(String gameOrderId) {
		this.gameOrderId = gameOrderId;
	}

	public double getAmount() {
		return amount;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getExtension() {
		return extension;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getGameOrderId() {
		return gameOrderId;
	}

	public String getProductId() {
		return productId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getProductName() {
		return productName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getToken() {
		return token;
	}


	public PayOrder(Context context) {

		// Read once here, so a later login that saves a new token does not update an existing
		// order.
		this.token = SharedPrefs.getString(context, "brabevel_sdk_token");
	}

	@Override
	public JSONObject toJson() {
		// Starts as null and is reset to null when a put fails, so callers of toJson get either
		// the full object or null.
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("role_id", roleId);
			json.put("role_name", roleName);
			json.put("server_id", serverId);
			json.put("role_name", roleName);
			json.put("server_name", serverName);
			json.put("product_id", productId);
			json.put("product_name", productName);
			json.put("amount", amount);
			json.put("game_order_id", gameOrderId);
			json.put("extension", extension);
			json.put("token", token);

		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	@Override
	public void fromJson(JSONObject json) {

	}

	@Override
	public String getDataKey() {
		return null;
	}
}
