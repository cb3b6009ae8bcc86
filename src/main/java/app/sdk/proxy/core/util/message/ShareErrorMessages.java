package app.sdk.proxy.core.util.message;

/**
 * Messages of the share proxy.
 */
public class ShareErrorMessages {

    public static String notSupported(String methodName) {
        // A null methodName shows as "null" in the text.
        return "No share component is registered, " + methodName + " is not supported";
    }
}
