package com.valdanor.core;

/**
 * One impression of an ad.
 */
public class Imp {

    private final String impId;

    /**
     * The id is stored as given; null is not rejected.
     */
    public Imp(String impId) {
        this.impId = impId;
    }

    public String getImpId() {
        return impId;
    }
}
