// Stand-in for the Baidu ad SDK's interstitial ad (the SDK can't be had here). click() and close()
// stand for the user's touches on the shown ad.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;

import adnetwork.AdServer;

public class ExpressInterstitialAd extends AdBase {
    private ExpressInterstitialListener listener;
    private boolean shown;

    public ExpressInterstitialAd(Context context, String placeId) {
        super(placeId);
    }

    public void setLoadListener(ExpressInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        request(new Runnable() {
            @Override
            public void run() {
                listener.onADLoaded();
                listener.onAdCacheSuccess();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onNoAd(AdServer.NO_FILL, noAdMessage());
            }
        });
    }

    /** Loaded and not shown yet. */
    public boolean isReady() {
        return offer != null && !shown;
    }

    public void show(Activity activity) {
        if (isReady()) {
            shown = true;
            listener.onADExposed();
        }
    }

    public void click() {
        if (shown) {
            listener.onAdClick();
        }
    }

    public void close() {
        if (shown) {
            listener.onAdClose();
        }
    }
}
