/*
 * Builds a static lookup from each runtime permission name to the name of the permission group it
 * belongs to. A static initializer fills it once, when the class is first loaded. Callers read the
 * public map directly, using a full permission string as the key. A name that is not listed gets
 * null from HashMap.get.
 */
package com.welbelix.permission.entity;

import java.util.HashMap;

/**
 * 危险权限(运行时权限)与其权限组的对应关系
 */
public class MkManifest {
    /**
     * Keys are full permission strings and values are group strings. Several keys share one value,
     * so permissions of the same group can be found by comparing values.
     */
    public static HashMap<String, String> permissionGroup = new HashMap<>();

    static {
        // Each shared group string is held in a local, so that every permission of that group maps
        // to the identical value.
        String calendar = "android.permission-group.CALENDAR";
        permissionGroup.put("android.permission.READ_CALENDAR", calendar);
        permissionGroup.put("android.permission.WRITE_CALENDAR", calendar);

        permissionGroup.put("android.permission.CAMERA", "android.permission-group.CAMERA");

        String contacts = "android.permission-group.CONTACTS";
        permissionGroup.put("android.permission.READ_CONTACTS", contacts);
        permissionGroup.put("android.permission.WRITE_CONTACTS", contacts);
        permissionGroup.put("android.permission.GET_ACCOUNTS", contacts);

        String location = "android.permission-group.LOCATION";
        permissionGroup.put("android.permission.ACCESS_FINE_LOCATION", location);
        permissionGroup.put("android.permission.ACCESS_COARSE_LOCATION", location);

        permissionGroup.put("android.permission.RECORD_AUDIO", "android.permission-group.MICROPHONE");

        String phone = "android.permission-group.PHONE";
        permissionGroup.put("android.permission.READ_PHONE_STATE", phone);
        permissionGroup.put("android.permission.CALL_PHONE", phone);
        permissionGroup.put("android.permission.READ_CALL_LOG", phone);
        permissionGroup.put("android.permission.WRITE_CALL_LOG", phone);
        // This key uses the com.android.voicemail prefix instead of android.permission, so a
        // lookup must pass that exact string to find the PHONE group.
        permissionGroup.put("com.android.voicemail.permission.ADD_VOICEMAIL", phone);
        permissionGroup.put("android.permission.USE_SIP", phone);
        permissionGroup.put("android.permission.PROCESS_OUTGOING_CALLS", phone);

        permissionGroup.put("android.permission.BODY_SENSORS", "android.permission-group.SENSORS");

        String sms = "android.permission-group.SMS";
        permissionGroup.put("android.permission.SEND_SMS", sms);
        permissionGroup.put("android.permission.RECEIVE_SMS", sms);
        permissionGroup.put("android.permission.READ_SMS", sms);
        permissionGroup.put("android.permission.RECEIVE_WAP_PUSH", sms);
        permissionGroup.put("android.permission.RECEIVE_MMS", sms);

        // Read and write storage both map to STORAGE, so they share one group.
        String storage = "android.permission-group.STORAGE";
        permissionGroup.put("android.permission.READ_EXTERNAL_STORAGE", storage);
        permissionGroup.put("android.permission.WRITE_EXTERNAL_STORAGE", storage);
    }
}
