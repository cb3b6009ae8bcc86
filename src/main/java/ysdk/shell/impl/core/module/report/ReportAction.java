package ysdk.shell.impl.core.module.report;

/** What the user did to the reported element. */
public enum ReportAction {
    /**
     * Adding or reordering constants changes their ordinal() values.
     */
    Click,
    Show
}
