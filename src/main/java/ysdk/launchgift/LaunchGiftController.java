/*
 * Holds the callback the game registers and passes each launch gift to it as id, time and name. It
 * also keeps the extra data the game sets, which showLaunchGiftView logs before asking
 * FeatureManager to run the "launchGift" feature; that call also resets the launch-from-store flag
 * that isLaunchFromYYB reports.
 */
package ysdk.launchgift;

import app.sdk.proxy.core.util.log.Logger;
import ysdk.shell.plugin.core.module.LaunchGiftBase;
import ysdk.shell.plugin.core.module.feature.FeatureManager;
import ysdk.shell.plugin.core.module.launchgift.LaunchGiftApi;

import android.text.TextUtils;

import com.tencent.ysdk.module.launchgift.OnLaunchGiftListener;

public class LaunchGiftController extends LaunchGiftBase implements LaunchGiftApi {

    private String extraData = ""; // 额外数据

    private String uid = ""; // 用户UID

    private OnLaunchGiftListener launchGiftListener; // 游戏侧设置给YSDK的回调

    private boolean launchFromYYB = false; // 当前拉起是否来源于YYB商店

    public LaunchGiftController() {
        // Same string that showLaunchGiftView passes to performFeature.
        this.stateName = "launchGift";
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void dispatchGift(LaunchGiftData launchGiftData) {
        // Any exception thrown while calling the game's listener is caught and logged, so it never
        // reaches the caller.
        try {
            // With no listener or no data the gift is dropped with only a warning.
            if (launchGiftListener != null && launchGiftData != null) {
                Logger.info("YSDK_LAUNCH_GIFT",
                        "LaunchGift send to game success: onLaunchGiftListener is calling ");
                launchGiftListener.notifyLaunchGift(launchGiftData.giftId,
                        launchGiftData.giftTime,
                        launchGiftData.giftName);
                Logger.info("YSDK_LAUNCH_GIFT",
                        "LaunchGift send to game success: onLaunchGiftListener is called ");
            } else {
                Logger.warn("YSDK_LAUNCH_GIFT",
                        "LaunchGift send to game has Exception: onLaunchGiftListener is Null or launchGiftData is Null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("YSDK_LAUNCH_GIFT",
                    "LaunchGift send to game has Exception:" + e.getMessage());
        }
    }

    @Override
    public void setLaunchGiftListener(OnLaunchGiftListener onLaunchGiftListener) {
        // Replaces any earlier listener; passing null clears it, and later gifts are then dropped.
        this.launchGiftListener = onLaunchGiftListener;
        Logger.info("YSDK_LAUNCH_GIFT",
                "regOnLaunchGiftListener success :" + onLaunchGiftListener);
    }

    @Override
    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    @Override
    public void showLaunchGiftView() {
        // Null and empty extra data are treated alike; only the log level and message differ, and
        // the feature runs either way.
        if (TextUtils.isEmpty(getExtraData())) {
            Logger.warn("YSDK_DOCTOR",
                    "showLaunchGiftView send to sdk with extraData uid is null");
        } else {
            Logger.info("YSDK_LAUNCH_GIFT",
                    "showLaunchGiftView send to sdk with extraData uid:" + getExtraData());
        }
        FeatureManager.getInstance().performFeature("launchGift");
        // 手动执行后，立即恢复为false
        launchFromYYB = false;
    }

    @Override
    public boolean isLaunchFromYYB() {
        // Logs on every query, then returns the flag unchanged.
        Logger.info("YSDK_LAUNCH_GIFT", "checkLaunchGift isLaunchFromYYB:" + launchFromYYB);
        return launchFromYYB;
    }

    @Override
    public String getUid() {
        return this.uid;
    }

    @Override
    public String getExtraData() {
        return extraData;
    }
}
