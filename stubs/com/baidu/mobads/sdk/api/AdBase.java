// Stand-in for the Baidu ad SDK (can't be had here): what its reward, full-screen, interstitial and
// splash ads share: the served ad and its bidding notices.
package com.baidu.mobads.sdk.api;

import adnetwork.AdServer;

abstract class AdBase {
    final String placeId;
    AdServer.Offer offer;

    AdBase(String placeId) {
        this.placeId = placeId;
    }

    /** Asks the ad server; answers on the main thread. */
    void request(final Runnable loaded, final Runnable failed) {
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                offer = AdServer.fill("ssp", placeId);
                (offer != null ? loaded : failed).run();
            }
        });
    }

    String noAdMessage() {
        return "no ad for " + placeId;
    }

    public String getTitle() {
        return offer != null ? offer.title : null;
    }

    /** The advertised app, null for a landing-page ad. */
    public String getAppPackage() {
        return offer != null ? offer.appPackage : null;
    }

    /** The ad's ecpm in fen, as text; "" before it loaded. */
    public String getECPMLevel() {
        return offer != null ? String.valueOf(offer.ecpm) : "";
    }

    public void biddingSuccess(String price) {
        AdServer.notice("ssp", placeId, "win " + price);
    }

    public void biddingFail(String reason) {
        AdServer.notice("ssp", placeId, "loss " + reason);
    }
}
