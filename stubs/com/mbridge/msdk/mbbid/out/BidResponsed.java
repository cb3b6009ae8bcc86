// Stand-in for the Mintegral SDK's bid response (the SDK can't be had here): a bid with its price,
// id and token, and the win/loss notices sent back for it.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

import adnetwork.AdServer;

public class BidResponsed {
    private final String price;
    private final String bidId;
    private final String bidToken;

    public BidResponsed(String price, String bidId, String bidToken) {
        this.price = price;
        this.bidId = bidId;
        this.bidToken = bidToken;
    }

    /** Price in yuan, as text. */
    public String getPrice() {
        return price;
    }

    public String getBidId() {
        return bidId;
    }

    public String getBidToken() {
        return bidToken;
    }

    public void sendWinNotice(Context context) {
        AdServer.notice("mtg", bidId, "win " + price);
    }

    public void sendLossNotice(Context context, int reason) {
        AdServer.notice("mtg", bidId, "loss " + reason);
    }
}
