/*
 * Declares what the game can call on the launch-gift module: it hands over gift data, a listener
 * and extra data, asks for the gift view, and reads launch details back.
 */
package ysdk.shell.plugin.core.module.launchgift;

import ysdk.launchgift.LaunchGiftData;

import com.tencent.ysdk.module.launchgift.OnLaunchGiftListener;

/**
 * The launch-gift module's API to the game.
 */
public interface LaunchGiftApi {
    void dispatchGift(LaunchGiftData data);

    void setLaunchGiftListener(OnLaunchGiftListener listener);

    void setExtraData(String extraData);

    void showLaunchGiftView();

    boolean isLaunchFromYYB();

    String getUid();

    String getExtraData();
}
