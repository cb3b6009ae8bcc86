// Stand-in for the Baidu ad SDK's splash ad (the SDK can't be had here). A shown splash dismisses
// itself after SHOW_MS; click() stands for the user's touch on it.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAd extends AdBase {
    private static final long SHOW_MS = 5000;
    private final SplashInteractionListener listener;
    private boolean shown;
    private boolean dismissed;

    public SplashAd(Context context, String placeId, RequestParameters params, SplashInteractionListener listener) {
        super(placeId);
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
                listener.onAdFailed(noAdMessage());
            }
        });
    }

    /** Puts the loaded splash into the container; it dismisses itself after SHOW_MS. */
    public void show(ViewGroup container) {
        if (offer == null || shown) {
            return;
        }
        shown = true;
        TextView view = new TextView(container.getContext());
        view.setText(offer.title);
        container.addView(view);
        listener.onAdPresent();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dismissed) {
                    dismissed = true;
                    listener.onAdDismissed();
                }
            }
        }, SHOW_MS);
    }

    public void click() {
        if (shown && !dismissed) {
            listener.onAdClick();
        }
    }
}
