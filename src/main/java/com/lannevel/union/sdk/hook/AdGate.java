package com.lannevel.union.sdk.hook;

/** Holds the package of the app the ad being shown advertises. */
public class AdGate {
    private static volatile String adPackage;

    /**
     * Replaces any previous package. The field is volatile, so other threads read the latest
     * value.
     */
    public static void initAdConfig(String packageName) {
        adPackage = packageName;
    }
}
