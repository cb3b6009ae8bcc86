// Stand-in for the vivo ad SDK (can't be had here): loads one ad of a placement (splash, reward or
// full-screen) and takes its win/loss notices.
package com.vivo.ad;

import android.content.Context;

import adnetwork.AdServer;

public class VivoAd {
    private final String posId;
    private final Listener listener;
    private AdServer.Offer offer;

    public VivoAd(Context context, String posId, Listener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** Answers on the main thread with onAdReady or onAdFailed. */
    public void loadAd() {
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                offer = AdServer.fill("vv", posId);
                if (offer == null) {
                    listener.onAdFailed(AdServer.NO_FILL, "no ad for " + posId);
                } else {
                    listener.onAdReady(VivoAd.this);
                }
            }
        });
    }

    /** ecpm in fen, -1 before the ad loaded. */
    public int getPrice() {
        return offer != null ? offer.ecpm : -1;
    }

    public String getTitle() {
        return offer != null ? offer.title : null;
    }

    public String getAppPackage() {
        return offer != null ? offer.appPackage : null;
    }

    public void sendWinNotification(int price) {
        AdServer.notice("vv", posId, "win " + price);
    }

    public void sendLossNotification(int price, String winner) {
        AdServer.notice("vv", posId, "loss " + price + " " + winner);
    }

    public interface Listener {
        void onAdReady(VivoAd ad);

        void onAdFailed(int code, String message);
    }
}
