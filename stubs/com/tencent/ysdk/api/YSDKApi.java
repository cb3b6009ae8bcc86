// Stand-in for the host framework's static API (com.tencent.ysdk.api.YSDKApi), outside code: the device
// ids the project reads. The stand-in makes one random id per process.
package com.tencent.ysdk.api;

import java.util.UUID;

public class YSDKApi {
    private static final UUID DEVICE_ID = UUID.randomUUID();

    /** The device id, 32 hex digits. */
    public static String getQImei() {
        return DEVICE_ID.toString().replace("-", "");
    }

    /** The device id in its 36-character form. */
    public static String getQImei36() {
        return DEVICE_ID.toString();
    }
}
