/*
 * Stand-in for the game platform SDK's role of the player in the game, as the game sets it.
 */
package com.games.sdk;

/**
 * Holds the role fields the game sets; only toString reads them back, all on one line.
 */
public class RoleInfo {

    private String serverId;
    private String serverName;
    private String roleName;
    private String roleId;
    private int level;
    private int vipLevel;

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    @Override
    public String toString() {
        return "RoleInfo{serverId=" + serverId + ", serverName=" + serverName + ", roleName=" + roleName
                + ", roleId=" + roleId + ", level=" + level + ", vipLevel=" + vipLevel + "}";
    }
}
