// Stand-in for the GDT ad SDK (can't be had here): what its splash, reward and full-screen ads share:
// the served ad, its price and its bidding notices.
package com.qq.e.comm.pi;

import adnetwork.AdServer;

import com.qq.e.comm.util.AdError;

public abstract class BaseAD implements IBidding {
    protected final String posId;
    protected AdServer.Offer offer;

    protected BaseAD(String posId) {
        this.posId = posId;
    }

    /** Asks the ad server; answers on the main thread with loaded() or failed(error). */
    protected void request() {
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                offer = AdServer.fill("gdt", posId);
                if (offer != null) {
                    loaded();
                } else {
                    failed(new AdError(AdServer.NO_FILL, "no ad for " + posId));
                }
            }
        });
    }

    protected abstract void loaded();

    protected abstract void failed(AdError error);

    /** ecpm in fen, -1 before the ad loaded. */
    public int getECPM() {
        return offer != null ? offer.ecpm : -1;
    }

    public String getTitle() {
        return offer != null ? offer.title : null;
    }

    /** The advertised app, null for a landing-page ad. */
    public String getAppPackage() {
        return offer != null ? offer.appPackage : null;
    }

    @Override
    public void sendWinNotification(int price) {
        AdServer.notice("gdt", posId, "win " + price);
    }

    @Override
    public void sendLossNotification(int price, int reason, String winner) {
        AdServer.notice("gdt", posId, "loss " + price + " " + reason + " " + winner);
    }
}
