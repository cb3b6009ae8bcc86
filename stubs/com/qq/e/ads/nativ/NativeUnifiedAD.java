// Stand-in for the GDT ad SDK's native (feed and draw) ad loader (the SDK can't be had here).
package com.qq.e.ads.nativ;

import android.content.Context;

import adnetwork.AdServer;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** Answers on the main thread with up to count ads, or onNoAD. */
    public void loadData(final int count) {
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                List<NativeUnifiedADData> ads = new ArrayList<>();
                for (AdServer.Offer offer : AdServer.fill("gdt", posId, count)) {
                    ads.add(new NativeUnifiedADData(offer));
                }
                if (ads.isEmpty()) {
                    listener.onNoAD(new AdError(AdServer.NO_FILL, "no ad for " + posId));
                } else {
                    listener.onADLoaded(ads);
                }
            }
        });
    }

    public interface NativeADUnifiedListener {
        void onADLoaded(List<NativeUnifiedADData> ads);

        void onNoAD(AdError error);
    }
}
