package app.sdk.proxy.core.module;

/**
 * A component kept in the ShareRegistry under its name.
 */
public abstract class LaunchGiftBase {
    // 组件名，注册表按此名查找
    protected String name;

    /**
     * Called once when the component is registered.
     */
    public abstract void init();
}
