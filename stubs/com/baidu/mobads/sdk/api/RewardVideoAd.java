// Stand-in for the Baidu ad SDK's reward video ad (the SDK can't be had here). The reward is
// granted when the video played to its end; the play and request settings are taken and not kept.
package com.baidu.mobads.sdk.api;

import android.content.Context;

import adnetwork.AdServer;

import java.util.HashMap;

public class RewardVideoAd extends VideoAdBase {
    private final RewardVideoAdListener rewardListener;

    public RewardVideoAd(Context context, String placeId, RewardVideoAdListener listener, boolean useSurfaceView) {
        super(placeId, listener);
        this.rewardListener = listener;
    }

    @Override
    void played() {
        rewardListener.onRewardVerify(true);
    }

    public void setShowDialogOnSkip(boolean show) {
    }

    public void setUseRewardCountdown(boolean use) {
    }

    public void setDownloadAppConfirmPolicy(int policy) {
    }

    public void setUserId(String userId) {
    }

    public void setExtraInfo(String extraInfo) {
    }

    public void setRequestParameters(RequestParameters params) {
    }

    /** A loss with the winner's price (ecpm, fen) and network (adn). */
    public void biddingFail(String reason, HashMap<String, Object> extra) {
        AdServer.notice("ssp", placeId, "loss " + reason + " " + extra.get("ecpm") + " " + extra.get("adn"));
    }

    public interface RewardVideoAdListener extends FullScreenVideoAd.FullScreenVideoAdListener {
        void onRewardVerify(boolean verified);
    }
}
