/*
 * Checks the static IconPrefs settings: window position, close count and no-more-tips, each stored
 * under its own key with the app id appended, so values saved for 1001 are not seen for 2002. The
 * first test reads a stored value back through KeyValueStore and then from the preferences XML on
 * disk; the second pins the default each getter returns when nothing is stored.
 */
package app.icon.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import app.storage.KeyValueStore;

import com.tencent.ysdk.shell.framework.d;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Per-app icon settings, kept in KeyValueStore's preferences file. */
@RunWith(RobolectricTestRunner.class)
public class IconPrefsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        d.attach(activity);
    }

    @Test
    public void settingsAreStoredPerAppAndWrittenToTheFile() throws Exception {
        IconPrefs.saveViewPosition("1001", 12, 345);
        IconPrefs.setCloseCount("1001", 2);
        IconPrefs.setNoMoreTips("1001", 1);
        assertEquals(12, IconPrefs.getViewX("1001"));
        assertEquals(345, IconPrefs.getViewY("1001"));
        assertEquals(2, IconPrefs.getCloseCount("1001"));
        assertEquals(1, IconPrefs.getNoMoreTips("1001"));
        // The key is the setting name with the app id appended, and the value comes back as the
        // number that was written.
        assertEquals(345, KeyValueStore.get("YSDK_ICON_VIEW_Y1001"));
        // The main looper is idled before the file is read, so a write still queued there has
        // reached it.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        File file = new File(activity.getDataDir(), "shared_prefs/ysdk_key_value_store.xml");
        String xml = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(xml.contains("name=\"YSDK_ICON_VIEW_X1001\" value=\"12\""));
    }

    @Test
    public void unsetValuesHaveTheirOwnDefaults() {
        IconPrefs.saveViewPosition("1001", 12, 345);
        IconPrefs.setCloseCount("1001", 3);
        // Position defaults to -1 on both axes, close count to 0 and no-more-tips to -1, whatever
        // another app id holds.
        assertEquals(-1, IconPrefs.getViewX("2002"));
        assertEquals(-1, IconPrefs.getViewY("2002"));
        assertEquals(0, IconPrefs.getCloseCount("2002"));
        assertEquals(-1, IconPrefs.getNoMoreTips("1001"));
        // A String stored under the close-count key is not read as a count: the getter still
        // returns 0, not 5.
        activity.getSharedPreferences("ysdk_key_value_store", Context.MODE_PRIVATE).edit()
                .putString("YSDK_ICON_CLOSE_COUNT2002", "5").commit();
        assertEquals(0, IconPrefs.getCloseCount("2002"));
    }
}
