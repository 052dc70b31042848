/*
 * User id sent with a login report and saved by trackLogin.
 */
package com.welbelix.tracksdk.entity;

public class UserInfo {
    public String userID = "";
}
