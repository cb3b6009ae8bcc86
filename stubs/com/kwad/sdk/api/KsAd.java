// Stand-in for the Kuaishou (KS) ad SDK (can't be had here): what every loaded ad offers: its served
// data and the win/loss notices it takes.
package com.kwad.sdk.api;

public interface KsAd {
    /** ecpm in fen. */
    int getECPM();

    String getTitle();

    /** The advertised app, null for a landing-page ad. */
    String getAppPackageName();

    /** The ad won at this price (fen). */
    void setBidEcpm(int price);

    /** The ad lost to the winner's price (fen) and network. */
    void reportLoss(int winPrice, String winner);
}
