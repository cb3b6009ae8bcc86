package ysdk.shell.plugin.core.module.feature;

import app.sdk.proxy.core.util.log.Logger;
import ysdk.shell.plugin.core.module.LaunchGiftBase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Features kept by name: each initialized module registers itself under its stateName.
 */
public class FeatureManager {
    private static final FeatureManager instance = new FeatureManager();
    private final Map<String, LaunchGiftBase> features = new ConcurrentHashMap<>();

    private FeatureManager() {
    }

    public static FeatureManager getInstance() {
        return instance;
    }

    public void register(LaunchGiftBase module) {
        // A module with the same stateName replaces the earlier one; a null stateName throws
        // NullPointerException.
        features.put(module.getStateName(), module);
    }

    /**
     * Runs the feature registered under the key; false when none is.
     */
    public boolean performFeature(String featureKey) {
        // A null featureKey also throws here, because ConcurrentHashMap rejects null keys.
        LaunchGiftBase module = features.get(featureKey);
        if (module == null) {
            Logger.warn("FeatureManager", "no feature registered: " + featureKey);
            return false;
        }
        // onFeature runs on the caller's thread.
        module.onFeature();
        return true;
    }
}
