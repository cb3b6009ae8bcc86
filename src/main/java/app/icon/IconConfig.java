package app.icon;

/**
 * The floating icon's size from the remote configuration, in dp; 0 or less means unset, and the
 * icon keeps its layout size.
 */
public final class IconConfig {
    private static final IconConfig INSTANCE = new IconConfig();

    /**
     * Volatile, so a size set on one thread is read on another without locking. Each field is
     * written separately.
     */
    private volatile int remoteIconWidth;
    private volatile int remoteIconHeight;

    private IconConfig() {
    }

    public static IconConfig getInstance() {
        return INSTANCE;
    }

    /** Set when the remote configuration arrives. */
    public void setRemoteIconSize(int widthDp, int heightDp) {
        remoteIconWidth = widthDp;
        remoteIconHeight = heightDp;
    }

    public int getRemoteIconWidth() {
        return remoteIconWidth;
    }

    public int getRemoteIconHeight() {
        return remoteIconHeight;
    }
}
