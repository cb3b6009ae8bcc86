// Stand-in for the GDT ad SDK's full-screen video ad (the SDK can't be had here).
package com.qq.e.ads.interstitial2;

import android.content.Context;

import com.qq.e.comm.pi.BaseAD;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD extends BaseAD {
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Context context, String posId, UnifiedInterstitialADListener listener) {
        super(posId);
        this.listener = listener;
    }

    public void loadFullScreenAD() {
        request();
    }

    @Override
    protected void loaded() {
        listener.onADReceive();
    }

    @Override
    protected void failed(AdError error) {
        listener.onNoAD(error);
    }

    /**
     * Unlike the SDK's listener, this one lacks open, exposure, click and close callbacks.
     */
    public interface UnifiedInterstitialADListener {
        void onADReceive();

        void onNoAD(AdError error);
    }
}
