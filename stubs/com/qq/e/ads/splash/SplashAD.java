// Stand-in for the GDT ad SDK's splash ad (the SDK can't be had here).
package com.qq.e.ads.splash;

import android.content.Context;

import com.qq.e.comm.pi.BaseAD;
import com.qq.e.comm.util.AdError;

public class SplashAD extends BaseAD {
    /** How long a fetched splash stays showable. */
    private static final long EXPIRE_MS = 30 * 60 * 1000L;
    private final SplashADListener listener;

    /**
     * This stub ignores fetchDelay, while the SDK takes it as the fetch timeout in milliseconds.
     */
    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        super(posId);
        this.listener = listener;
    }

    public void fetchAdOnly() {
        request();
    }

    @Override
    protected void loaded() {
        listener.onADLoaded(System.currentTimeMillis() + EXPIRE_MS);
    }

    @Override
    protected void failed(AdError error) {
        listener.onNoAD(error);
    }

    public interface SplashADListener {
        void onADLoaded(long expireTimestamp);

        void onNoAD(AdError error);
    }
}
