// Stand-in for the TT (Pangle) ad SDK's image reference (the SDK can't be had here).
package com.bytedance.sdk.openadsdk;

public class TTImage {
    private final String url;

    public TTImage(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return url;
    }
}
