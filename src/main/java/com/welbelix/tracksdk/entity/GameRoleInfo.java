/*
 * Role data that a game passes with recharge and role reports. The type field holds one of the
 * TYPE_ string codes, and every field defaults to an empty string rather than null.
 */
package com.welbelix.tracksdk.entity;

public class GameRoleInfo {
    public static final String TYPE_START_GAME = "1";
    public static final String TYPE_LEVEL_UP = "2";
    public static final String TYPE_CREATE_ROLE = "3";
    public static final String TYPE_EXIT_GAME = "5";
    public static final String TYPE_UNKNOWN = "0";
    
    public String serverId = "";
    public String serverName = "";
    public String roleId = "";
    public String roleName = "";
    public String roleLevel = "";
    public String type = "";  //1表示启动游戏，2表示角色升级，3表示创建角色，5表示退出游戏
}
