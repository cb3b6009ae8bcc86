// Stand-in for the Kuaishou (KS) ad SDK's ad loader (the SDK can't be had here). Every format is
// answered with KsAdImpl.
package com.kwad.sdk.api;

import adnetwork.AdServer;

import java.util.ArrayList;
import java.util.List;

public class KsLoadManager {

    public void loadDrawAd(String posId, int count, AdListener<KsDrawAd> listener) {
        load(posId, count, listener);
    }

    public void loadFeedAd(String posId, int count, AdListener<KsAd> listener) {
        load(posId, count, listener);
    }

    public void loadSplashScreenAd(String posId, AdListener<KsAd> listener) {
        load(posId, 1, listener);
    }

    public void loadRewardVideoAd(String posId, AdListener<KsAd> listener) {
        load(posId, 1, listener);
    }

    public void loadFullScreenVideoAd(String posId, AdListener<KsAd> listener) {
        load(posId, 1, listener);
    }

    /** Answers on the main thread with up to count ads, or onError. */
    @SuppressWarnings("unchecked")
    private <T> void load(final String posId, final int count, final AdListener<T> listener) {
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                List<T> ads = new ArrayList<>();
                for (AdServer.Offer offer : AdServer.fill("ks", posId, count)) {
                    ads.add((T) new KsAdImpl(offer));
                }
                if (ads.isEmpty()) {
                    listener.onError(AdServer.NO_FILL, "no ad for " + posId);
                } else {
                    listener.onLoad(ads);
                }
            }
        });
    }

    public interface AdListener<T> {
        void onError(int code, String message);

        void onLoad(List<T> ads);
    }
}
