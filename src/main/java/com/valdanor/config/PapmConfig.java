package com.valdanor.config;

/**
 * Global switch of the Papm logging module.
 */
public class PapmConfig {

    private static final PapmConfig instance = new PapmConfig();

    private volatile boolean enabled = true;

    private PapmConfig() {
    }

    public static PapmConfig getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
