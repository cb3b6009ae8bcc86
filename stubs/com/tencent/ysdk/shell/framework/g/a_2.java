// Stand-in for the host framework's config switch reader (com.tencent.ysdk.shell.framework.g.a_2), outside
// code. The host sets its switches with put(...); the name a_2/a is kept as the code writes it.
package com.tencent.ysdk.shell.framework.g;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class a_2 {
    private static final Map<String, Boolean> SWITCHES = new ConcurrentHashMap<>();

    /** The host sets a switch (null removes it). */
    public static void put(String key, Boolean value) {
        if (value == null) {
            SWITCHES.remove(key);
        } else {
            SWITCHES.put(key, value);
        }
    }

    /** The switch's value, or the default when the host set none. */
    public static boolean a(String key, boolean defaultValue) {
        Boolean v = SWITCHES.get(key);
        return v == null ? defaultValue : v;
    }
}
