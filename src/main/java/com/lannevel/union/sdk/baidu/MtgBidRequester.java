/*
 * Sends mtg bidding results by passing an mtg Notice into AdNetworks.win and AdNetworks.loss,
 * which report the comparison and catch any failure.
 */
package com.lannevel.union.sdk.baidu;

import com.mbridge.msdk.mbbid.out.BidResponsed;

/** Bidding results of Mintegral (mtg) reward ads: sent back on the ad's bid response. */
public class MtgBidRequester {
    private static final String TAG = "mtg";

    /**
     * The win notice carries only the app context; the price AdNetworks works out is not sent.
     */
    public static void sendWinNotification(long slotId, Object winObj, Object loseObj) {
        AdNetworks.win(TAG, slotId, winObj, loseObj, new AdNetworks.Notice() {
            @Override
            public void send(Object sdkAd, int price, int reason, String winner) {
                ((BidResponsed) sdkAd).sendWinNotice(AdNetworks.context());
            }
        });
    }

    /**
     * The loss notice carries the context and lossReason, not the winner's price or network.
     */
    public static void sendLossNotification(long slotId, Object winObj, Object loseObj, int lossReason) {
        AdNetworks.loss(TAG, slotId, winObj, loseObj, lossReason, new AdNetworks.Notice() {
            @Override
            public void send(Object sdkAd, int price, int reason, String winner) {
                ((BidResponsed) sdkAd).sendLossNotice(AdNetworks.context(), reason);
            }
        });
    }
}
