package com.obrenix.adengine.lk_sdk;

import android.content.Context;

/**
 * What an ad view is created with: the Context and the local directory of the ad's resources
 * (paths are appended to basePath as they are, so it ends with a separator).
 */
public class AdConfig {
    public Context context;
    /**
     * E.g. basePath "/data/ad/" plus source "a.png" gives "/data/ad/a.png".
     */
    public String basePath;
}
