package ysdk.shell.plugin.core.module.antiaddiction;

import android.os.SystemClock;

/**
 * The game's play time in seconds since the SDK started, refreshed every five minutes.
 */
public class PlayTimeManager {
    private static final long REFRESH_SECONDS = 5 * 60;
    private static final PlayTimeManager instance = new PlayTimeManager();
    private final long startMs = SystemClock.elapsedRealtime();

    private PlayTimeManager() {
    }

    public static PlayTimeManager getInstance() {
        return instance;
    }

    public long getPlayTime() {
        long seconds = (SystemClock.elapsedRealtime() - startMs) / 1000;
        // Rounds down to whole 300 s steps, so 899 s elapsed reports 600 and 900 s reports 900.
        return seconds - seconds % REFRESH_SECONDS;
    }
}
