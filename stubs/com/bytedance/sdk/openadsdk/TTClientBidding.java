// Stand-in for the TT (Pangle) ad SDK (can't be had here): what every loaded ad offers: its served
// data and the win/loss notices it takes.
package com.bytedance.sdk.openadsdk;

import java.util.Map;

public interface TTClientBidding {
    /** "price" (ecpm, fen), "title", and for app ads "app_package" and "download_path". */
    Map<String, Object> getMediaExtraInfo();

    void win(Double price);

    void loss(Double price, String reason, String winBidder);
}
