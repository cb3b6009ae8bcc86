// Stand-in for the GDT ad SDK's banner (the SDK can't be had here): a view showing the served ad.
package com.qq.e.ads.banner2;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import adnetwork.AdServer;

import com.qq.e.comm.pi.IBidding;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout implements IBidding {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private AdServer.Offer offer;

    public UnifiedBannerView(Context context, String posId, UnifiedBannerADListener listener) {
        super(context);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                offer = AdServer.fill("gdt", posId);
                if (offer == null) {
                    listener.onNoAD(new AdError(AdServer.NO_FILL, "no ad for " + posId));
                    return;
                }
                // Only the title is shown, as text, where the GDT banner renders the served
                // creative.
                TextView text = new TextView(getContext());
                text.setText(offer.title);
                removeAllViews();
                addView(text);
                listener.onADReceive();
            }
        });
    }

    public int getECPM() {
        return offer != null ? offer.ecpm : -1;
    }

    public String getTitle() {
        return offer != null ? offer.title : null;
    }

    @Override
    public void sendWinNotification(int price) {
        AdServer.notice("gdt", posId, "win " + price);
    }

    @Override
    public void sendLossNotification(int price, int reason, String winner) {
        AdServer.notice("gdt", posId, "loss " + price + " " + reason + " " + winner);
    }

    /**
     * There are only two callbacks here, where the GDT SDK's listener also reports exposure,
     * clicks and closing.
     */
    public interface UnifiedBannerADListener {
        void onADReceive();

        void onNoAD(AdError error);
    }
}
