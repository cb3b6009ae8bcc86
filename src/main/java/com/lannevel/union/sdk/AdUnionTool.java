package com.lannevel.union.sdk;

import android.content.Context;

import com.lannevel.adx.sdk.AdTool;

/** The union side's view of the started mediation: its Context and each network's app id. */
public class AdUnionTool {
    private static final AdUnionTool INSTANCE = new AdUnionTool();

    public static AdUnionTool getAdTool() {
        return INSTANCE;
    }

    public Context getContext() {
        // Delegates on every call; nothing is cached here, so it reflects whatever AdTool holds
        // now.
        return AdTool.getAdTool().getContext();
    }

    /** The configured app id of a network ("gdt", "tt", "ks", "vv", "ssp"). */
    public String getAppId(String network) {
        return AdTool.getAdTool().getAdxManager().getAppId(network);
    }
}
