package com.valdanor.config;

/**
 * Global switch of the Papm logging module.
 */
public class PapmConfig {

    private static final PapmConfig instance = new PapmConfig();

    private PapmConfig() {
    }

    public static PapmConfig getInstance() {
        return instance;
    }

    /** Nothing turns the module off. */
    public boolean isEnabled() {
        // Always true, so a check on it never skips logging.
        return true;
    }
}
