package ysdk.shell.floatmenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating menu's configuration, as the host hands it over in JSON:
 * {"darkMode":true, "preload":true, "bgImageUrl":"..", "bgGradientUrl":"..", "bgColor":"#RRGGBB",
 *  "tabs":[{"name":"..", "url":"..", "tabId":"..", "tabType":"..", "uniqId":"..", "tabSource":".."}]}
 */
public class TabConfigManager {
    private static final TabConfigManager INSTANCE = new TabConfigManager();

    /**
     * setConfig assigns a new list; it never edits the previous one.
     */
    private volatile List<TabItem> tabs;
    /**
     * Dark until a configuration says otherwise.
     */
    private volatile boolean darkMode = true;
    private volatile boolean preloadEnabled;
    private volatile String bgImageUrl;
    private volatile String bgGradientUrl;
    private volatile String bgColor;

    public static TabConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the configuration. Missing keys take their defaults (dark, no preload, no background,
     * no tabs). Malformed JSON throws and leaves the previous configuration in place.
     */
    public synchronized void setConfig(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        List<TabItem> list = new ArrayList<TabItem>();
        JSONArray array = o.optJSONArray("tabs");
        for (int i = 0; array != null && i < array.length(); i++) {
            // A tabs entry that is not an object throws before any field is assigned, so the whole
            // update is dropped.
            JSONObject t = array.getJSONObject(i);
            // A missing url stays null; other missing tab fields become "".
            list.add(new TabItem(t.optString("name"), t.optString("url", null), t.optString("tabId"),
                    t.optString("tabType"), t.optString("uniqId"), t.optString("tabSource")));
        }
        // An empty array is stored as null too, so callers only need to check for null.
        tabs = list.isEmpty() ? null : list;
        darkMode = o.optBoolean("darkMode", true);
        preloadEnabled = o.optBoolean("preload", false);
        // The null fallback keeps an absent background null rather than "".
        bgImageUrl = o.optString("bgImageUrl", null);
        bgGradientUrl = o.optString("bgGradientUrl", null);
        bgColor = o.optString("bgColor", null);
    }

    /** The configured tabs, or null when there are none. */
    public List<TabItem> getTabs() {
        return tabs;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    public boolean isPreloadEnabled() {
        return preloadEnabled;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public String getBgGradientUrl() {
        return bgGradientUrl;
    }

    public String getBgColor() {
        return bgColor;
    }
}
