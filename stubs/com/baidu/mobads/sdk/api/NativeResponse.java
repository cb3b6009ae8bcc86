// Stand-in for the Baidu ad SDK's feed ad item (the SDK can't be had here).
package com.baidu.mobads.sdk.api;

import adnetwork.AdServer;

public class NativeResponse {
    private final AdServer.Offer offer;

    NativeResponse(AdServer.Offer offer) {
        this.offer = offer;
    }

    public String getTitle() {
        return offer.title;
    }

    /** The advertised app, null for a landing-page ad. */
    public String getAppPackage() {
        return offer.appPackage;
    }

    public String getECPMLevel() {
        return String.valueOf(offer.ecpm);
    }

    @Override
    public String toString() {
        return "NativeResponse{" + offer.id + " " + offer.title + "}";
    }
}
