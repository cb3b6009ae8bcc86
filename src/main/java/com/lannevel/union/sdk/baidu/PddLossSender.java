package com.lannevel.union.sdk.baidu;

/**
 * Bidding results of "pdd" ads. No pdd ad is loaded on the device (its bids are settled by the
 * server), so there is no client-side ad to tell: the result is reported.
 */
public class PddLossSender {
    private static final String TAG = "pdd";

    public static void sendWinNotification(long slotId, Object winObj, Object loseObj) {
        // A null notice, so win() only reports the result.
        AdNetworks.win(TAG, slotId, winObj, loseObj, null);
    }

    public static void sendLossNotification(long slotId, Object winObj, Object loseObj, int lossReason) {
        AdNetworks.loss(TAG, slotId, winObj, loseObj, lossReason, null);
    }
}
