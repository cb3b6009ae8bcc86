package com.lannevel.union.sdk.ui;

import android.widget.TextView;

/** The ks draw ad's countdown label (the ks view itself is the network's). */
public class KSDrawVideoAdViewHolder {
    /**
     * Not looked up here. It stays null until whoever builds the ks view assigns it.
     */
    public TextView ad_video_time;
}
