// Stand-in for the Baidu ad SDK's privacy switches (the SDK can't be had here). The stand-in reads
// nothing from the device, so the switches are taken and not kept.
package com.baidu.mobads.sdk.api;

public class MobadsPermissionSettings {

    public static void setPermissionStorage(boolean allowed) {
    }

    public static void setPermissionReadDeviceID(boolean allowed) {
    }

    public static void setPermissionLocation(boolean allowed) {
    }

    public static void setPermissionAppList(boolean allowed) {
    }

    public static void setPermissionDeviceInfo(boolean allowed) {
    }
}
