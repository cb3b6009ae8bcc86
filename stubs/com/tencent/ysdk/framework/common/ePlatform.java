// Stand-in for the host framework's sign-in platform (com.tencent.ysdk.framework.common.ePlatform), outside
// code: one shared instance per platform number of UserLoginRet.platform.
package com.tencent.ysdk.framework.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ePlatform {
    private static final Map<Integer, ePlatform> ALL = new ConcurrentHashMap<>();

    private ePlatform() {
    }

    public static ePlatform getEnum(int value) {
        return ALL.computeIfAbsent(value, v -> new ePlatform());
    }
}
