// Stand-in for the GDT ad SDK's reward video ad (the SDK can't be had here).
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.comm.pi.BaseAD;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD extends BaseAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        super(posId);
        this.listener = listener;
    }

    public void loadAD() {
        request();
    }

    @Override
    protected void loaded() {
        listener.onADLoad();
    }

    @Override
    protected void failed(AdError error) {
        listener.onError(error);
    }

    public boolean isValid() {
        return offer != null;
    }

    public String getAdNetWorkName() {
        return offer != null ? offer.network : "";
    }

    /**
     * Unlike the SDK's listener, this one lacks show, reward, click and close callbacks.
     */
    public interface RewardVideoADListener {
        void onADLoad();

        void onError(AdError error);
    }
}
