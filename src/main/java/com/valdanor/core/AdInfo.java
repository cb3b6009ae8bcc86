/*
 * Every field is final except the win flag. That flag is volatile, so a win report marked on one
 * thread is seen by the others.
 */
package com.valdanor.core;

import com.valdanor.model.TrackUrls;

/**
 * An ad as reported on: its impression, tracking links and price (0 means no price).
 */
public class AdInfo {

    private final Imp imp;
    private final TrackUrls trackUrls;
    private final int price;
    private volatile boolean winReported;

    /**
     * Stores the references as given; no argument is checked for null.
     */
    public AdInfo(Imp imp, TrackUrls trackUrls, int price) {
        this.imp = imp;
        this.trackUrls = trackUrls;
        this.price = price;
    }

    public Imp getImp() {
        return imp;
    }

    public TrackUrls getTrackUrls() {
        return trackUrls;
    }

    public int getPrice() {
        return price;
    }

    public boolean isWinReported() {
        return winReported;
    }

    public void setWinReported(boolean winReported) {
        this.winReported = winReported;
    }
}
