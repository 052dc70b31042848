/*
 * Holds one declared permission as a record of its name, its position in the manifest and whether
 * it is granted. It has no setters; index is only shown through toString.
 */
package com.welbelix.permission.entity;

/**
 * 清单文件中声明的一个权限
 */
public class MkPermission {
    private String permissionDec; //权限名
    private int index; //在清单文件中的位置
    private boolean isAllow; //是否已授权

    public MkPermission(String permissionDec, int index, boolean isAllow) {
        this.permissionDec = permissionDec;
        this.index = index;
        this.isAllow = isAllow;
    }

    public String getPermissionDec() {
        return permissionDec;
    }

    public boolean isAllow() {
        return isAllow;
    }

    @Override
    public String toString() {
        return "MkPermission{permissionDec=" + permissionDec + ", index=" + index + ", isAllow=" + isAllow + "}";
    }
}
