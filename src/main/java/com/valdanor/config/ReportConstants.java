package com.valdanor.config;

/**
 * Constants only; the private constructor prevents instances.
 */
public final class ReportConstants {

    /**
     * Connect (and read) timeout in ms for reports sent without a per-ad timeout.
     */
    public static final int DEFAULT_TIMEOUT = 5000;

    /**
     * Default endpoint that render events are posted to; ReportConfig can point it elsewhere.
     */
    public static final String DEFAULT_REPORT_URL = "https://report.example/s.gif";

    /**
     * Key the win price is encoded with (AES, 16 bytes).
     */
    public static final String WIN_PRICE_KEY = "vd-win-price-key";

    private ReportConstants() {
    }
}
