/*
 * Carries one role report from the game: the event name plus the role, server and level it
 * concerns. It is a plain getter and setter bean, and it sends nothing itself.
 */
package com.brabevel.sdk;

/**
 * 上报的角色数据
 * <p>dataType names the event (sdkinit, rolecreate, rolelogin, levelup or a game event)</p>
 */
public class UserExtraData {

    private String dataType;
    private String roleID;
    private String roleName;
    private String serverID;
    private String serverName;
    /**
     * Defaults to 0 when never set, which is the level an sdkinit report carries in the tests.
     */
    private int level;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
