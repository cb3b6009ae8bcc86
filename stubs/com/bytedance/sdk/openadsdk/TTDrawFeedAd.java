// Stand-in for the TT (Pangle) ad SDK's draw (vertical video) feed ad (the SDK can't be had here).
package com.bytedance.sdk.openadsdk;

public interface TTDrawFeedAd extends TTFeedAd {
    /** When true, a tap on the video view pauses or resumes it. */
    void setCanInterruptVideoPlay(boolean can);
}
