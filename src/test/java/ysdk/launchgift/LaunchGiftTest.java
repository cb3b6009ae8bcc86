/*
 * Checks that LaunchGiftController hands a gift to the game's listener, logs a warning when the
 * listener or the data is null, and logs the extra data when the launch gift view is shown.
 * ShadowLog captures the Android log calls, and the tests read the newest message for a tag.
 */
package ysdk.launchgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.module.launchgift.OnLaunchGiftListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchGiftTest {

    /**
     * JUnit makes a new instance per test, so gifts starts empty each time; the listener records
     * each gift as "id/time/name".
     */
    private final List<String> gifts = new ArrayList<>();
    private final OnLaunchGiftListener game = (id, time, name) -> gifts.add(id + "/" + time + "/" + name);
    private final LaunchGiftController controller = new LaunchGiftController();

    @Before
    public void setUp() {
        // Clears the captured log so lastLog and the size count see only this test's lines.
        ShadowLog.clear();
    }

    private static LaunchGiftData gift() {
        LaunchGiftData data = new LaunchGiftData();
        data.giftId = "g1";
        data.giftTime = 42L;
        data.giftName = "coins";
        return data;
    }

    private static String lastLog(String tag) {
        // Throws if nothing was logged under tag.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void giftReachesTheGamesListener() {
        controller.setLaunchGiftListener(game);
        controller.dispatchGift(gift());

        assertEquals(List.of("g1/42/coins"), gifts);
    }

    @Test
    public void nullListenerOrDataIsOnlyWarned() {
        // Both null cases log this same text, so the log alone does not tell them apart.
        String warning = "LaunchGift send to game has Exception: onLaunchGiftListener is Null or launchGiftData is Null";
        controller.dispatchGift(gift());
        assertEquals(warning, lastLog("YSDK_LAUNCH_GIFT"));

        controller.setLaunchGiftListener(game);
        controller.dispatchGift(null);
        assertEquals(warning, lastLog("YSDK_LAUNCH_GIFT"));

        // With a null listener nothing reaches gifts, and neither warned case added anything
        // before it.
        controller.setLaunchGiftListener(null);
        controller.dispatchGift(gift());
        assertTrue(gifts.isEmpty());
    }

    @Test
    public void showingTheViewPerformsTheLaunchGiftFeature() {
        controller.init();
        controller.setExtraData("uid-9");
        controller.showLaunchGiftView();

        assertEquals("showLaunchGiftView send to sdk with extraData uid:uid-9", lastLog("YSDK_LAUNCH_GIFT"));
        assertEquals("feature performed: launchGift", lastLog("launchGift"));

        // Empty extra data is logged under a different tag, yet the feature still runs, making two
        // launchGift lines in all.
        controller.setExtraData("");
        controller.showLaunchGiftView();
        assertEquals("showLaunchGiftView send to sdk with extraData uid is null", lastLog("YSDK_DOCTOR"));
        assertEquals(2, ShadowLog.getLogsForTag("launchGift").size());
    }
}
