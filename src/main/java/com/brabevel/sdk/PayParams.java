/*
 * Holds what the game passes in for one payment: the role and server making it, the product, its
 * amount, the game's own order id and a free extension string. It is only getters and setters with
 * no checks, so any string field may stay null and amount stays 0.0 until it is set.
 */
package com.brabevel.sdk;

/**
 * 支付参数
 */
public class PayParams {

    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String product_id;
    private String product_name;
    /**
     * A plain double with no unit or rounding applied here; whatever the caller sets is what the
     * getter returns.
     */
    private double amount;
    /**
     * The game's own order id, kept next to the product so the two can be matched later; it is not
     * checked for uniqueness.
     */
    private String game_order_id;
    private String extension;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getGame_order_id() {
        return game_order_id;
    }

    public void setGame_order_id(String game_order_id) {
        this.game_order_id = game_order_id;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
