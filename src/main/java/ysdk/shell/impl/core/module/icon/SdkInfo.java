package ysdk.shell.impl.core.module.icon;

/** Facts about this SDK. */
public class SdkInfo {
    private static final SdkInfo INSTANCE = new SdkInfo();

    public static SdkInfo getInstance() {
        return INSTANCE;
    }

    /** This library's version (the project version). */
    public String getVersion() {
        // A fixed string; update it together with the project version.
        return "1.0.0";
    }
}
