package ysdk.shell.plugin.core.module;

import app.sdk.proxy.core.util.log.Logger;
import ysdk.shell.plugin.core.module.feature.FeatureManager;

/**
 * A module whose feature is kept in the FeatureManager under its stateName.
 */
public class LaunchGiftBase {
    // 功能名，performFeature 按此名找到模块
    protected String stateName;

    /**
     * Set stateName before init(): FeatureManager keys by it, and ConcurrentHashMap.put throws on
     * a null key.
     */
    public void init() {
        FeatureManager.getInstance().register(this);
    }

    public String getStateName() {
        return stateName;
    }

    /**
     * Runs when the module's feature is performed.
     */
    public void onFeature() {
        Logger.info(stateName, "feature performed: " + stateName);
    }
}
