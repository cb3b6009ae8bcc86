package app.sdk.proxy.core.module;

import app.share.jsbridge.DefaultShareDelegate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Components kept by name; a component registered under a taken name replaces the earlier one.
 * It starts out holding the project's "share" component, DefaultShareDelegate.
 */
public class ShareRegistry {
    private static final ShareRegistry instance = new ShareRegistry();
    private final Map<String, LaunchGiftBase> components = new ConcurrentHashMap<>();

    private ShareRegistry() {
        // Runs as the class loads, so the share component is always present.
        register(new DefaultShareDelegate());
    }

    public static ShareRegistry getInstance() {
        return instance;
    }

    public void register(LaunchGiftBase component) {
        // A component whose init throws is never stored.
        component.init();
        // name must not be null, because ConcurrentHashMap rejects null keys.
        components.put(component.name, component);
    }

    public LaunchGiftBase getComponent(String name) {
        return components.get(name);
    }
}
