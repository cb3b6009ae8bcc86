// Stand-in for the TT (Pangle) ad SDK's ad loader (the SDK can't be had here). Every format is
// answered with TTAd, which acts as a draw/feed ad and as a template-rendered ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import adnetwork.AdServer;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    private final Context context;

    public TTAdNative(Context context) {
        this.context = context.getApplicationContext();
    }

    public void loadDrawFeedAd(String codeId, int count, AdListener<TTDrawFeedAd> listener) {
        load(codeId, count, listener);
    }

    public void loadFeedAd(String codeId, int count, AdListener<TTFeedAd> listener) {
        load(codeId, count, listener);
    }

    public void loadBannerExpressAd(String codeId, int count, AdListener<TTNativeExpressAd> listener) {
        load(codeId, count, listener);
    }

    public void loadSplashAd(String codeId, AdListener<TTClientBidding> listener) {
        load(codeId, 1, listener);
    }

    public void loadRewardVideoAd(String codeId, AdListener<TTClientBidding> listener) {
        load(codeId, 1, listener);
    }

    public void loadFullScreenVideoAd(String codeId, AdListener<TTClientBidding> listener) {
        load(codeId, 1, listener);
    }

    /** Answers on the main thread with up to count ads, or onError. */
    @SuppressWarnings("unchecked")
    private <T> void load(final String codeId, final int count, final AdListener<T> listener) {
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                List<T> ads = new ArrayList<>();
                for (AdServer.Offer offer : AdServer.fill("tt", codeId, count)) {
                    ads.add((T) new TTAd(context, offer));
                }
                if (ads.isEmpty()) {
                    listener.onError(AdServer.NO_FILL, "no ad for " + codeId);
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
