// Stand-in for the host framework's launch-gift listener (com.tencent.ysdk.module.launchgift.OnLaunchGiftListener),
// outside code: the game implements it.
package com.tencent.ysdk.module.launchgift;

public interface OnLaunchGiftListener {
    void notifyLaunchGift(String giftId, long giftTime, String giftName);
}
