package ysdk.shell.impl.core.module.icon.floating;

import java.util.HashMap;
import java.util.Map;

/** Reports which tab of the floating menu was selected. */
public class TabSelectReporter {

    public static void reportSelect(String tabType, String tabId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tabType", tabType);
        params.put("tabId", tabId);
        // tabType and tabId go into the HashMap as given, so a null value is sent as null.
        ReportManager.report("YSDK_Icon_FLOAT_TAB_SELECT", 0, "tabSelect", params);
    }
}
