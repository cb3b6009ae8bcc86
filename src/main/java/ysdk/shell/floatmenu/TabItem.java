/*
 * Holds the fixed data for one tab, a mutable needLoad flag, and the colour rules that bindView
 * applies to a TabView. TabConfigManager builds these items from its JSON. The six constants
 * choose text and background colours by theme and by selection.
 */
package ysdk.shell.floatmenu;

import android.graphics.Color;
import android.graphics.Typeface;

/** One configured tab of the floating menu. */
public class TabItem {
    /**
     * Selected tabs use solid white or black text. Unselected tabs use translucent versions of the
     * same colours.
     */
    static final int SELECTED_TEXT_DARK = Color.WHITE;
    static final int SELECTED_TEXT_LIGHT = Color.BLACK;
    static final int PLAIN_TEXT_DARK = Color.parseColor("#A6FFFFFF");
    static final int PLAIN_TEXT_LIGHT = Color.parseColor("#A6000000");
    static final int SELECTED_BG_DARK = Color.parseColor("#33FFFFFF");
    static final int SELECTED_BG_LIGHT = Color.parseColor("#1A000000");

    private final String name;
    private final String url;
    private final String tabId;
    private final String tabType;
    private final String uniqId;
    private final String tabSource;
    /**
     * Starts true for each new item and is volatile, so a change made on one thread is seen on
     * others.
     */
    private volatile boolean needLoad = true;

    public TabItem(String name, String url, String tabId, String tabType, String uniqId, String tabSource) {
        this.name = name;
        this.url = url;
        this.tabId = tabId;
        this.tabType = tabType;
        this.uniqId = uniqId;
        this.tabSource = tabSource;
    }

    /** Draws the tab highlighted (bold, tinted) or plainly, in the dark or light theme's colours. */
    public void bindView(TabView view, boolean selected, boolean darkMode) {
        // The view's selected state is set as well, so it agrees with the colours chosen below.
        view.setSelected(selected);
        view.label.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        if (selected) {
            view.label.setTextColor(darkMode ? SELECTED_TEXT_DARK : SELECTED_TEXT_LIGHT);
            view.setBackgroundColor(darkMode ? SELECTED_BG_DARK : SELECTED_BG_LIGHT);
        } else {
            view.label.setTextColor(darkMode ? PLAIN_TEXT_DARK : PLAIN_TEXT_LIGHT);
            // Unselected tabs are transparent in both themes, so only the selected tab is tinted.
            view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /** False once the tab's page has been loaded. */
    public void setNeedLoad(boolean needLoad) {
        this.needLoad = needLoad;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getTabId() {
        return tabId;
    }

    public String getTabType() {
        return tabType;
    }

    public String getUniqId() {
        return uniqId;
    }

    public String getTabSource() {
        return tabSource;
    }
}
