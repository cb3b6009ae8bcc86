package ysdk.shell.impl.core.module.report;

/** The SDK module a report comes from. */
public enum ReportModule {
    /**
     * The only constant; another reporting module needs its own.
     */
    FloatWindow
}
