package ysdk.shell.impl.core.module.icon;

/** Facts about this SDK. */
public class SdkInfo {
    /** This library's version (the project version). */
    public static final String VERSION = "1.0.0";

    private static final SdkInfo INSTANCE = new SdkInfo();

    public static SdkInfo getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        return VERSION;
    }
}
