// Stand-in for the Baidu ad SDK's splash callbacks (the SDK can't be had here).
package com.baidu.mobads.sdk.api;

public interface SplashInteractionListener {
    void onLpClosed();

    void onADLoaded();

    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String message);

    void onAdClick();

    void onAdCacheFailed();

    void onAdCacheSuccess();
}
