// Stand-in for the Baidu ad SDK's privacy switches (the SDK can't be had here).
package com.baidu.mobads.sdk.api;

public class MobadsPermissionSettings {
    static volatile boolean storage;
    static volatile boolean readDeviceId;
    static volatile boolean location;
    static volatile boolean appList;
    static volatile boolean deviceInfo;

    public static void setPermissionStorage(boolean allowed) {
        storage = allowed;
    }

    public static void setPermissionReadDeviceID(boolean allowed) {
        readDeviceId = allowed;
    }

    public static void setPermissionLocation(boolean allowed) {
        location = allowed;
    }

    public static void setPermissionAppList(boolean allowed) {
        appList = allowed;
    }

    public static void setPermissionDeviceInfo(boolean allowed) {
        deviceInfo = allowed;
    }
}
