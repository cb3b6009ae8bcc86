package com.obrenix.adengine.lk_sdk.interfaces;

/**
 * Channel from the ad engine to an ad view: its content source and the messages and events for it.
 */
public interface AdViewListener {

    void setSource(String s);

    String getSource();

    void onMessage(String s);

    void onEvent(String s);
}
