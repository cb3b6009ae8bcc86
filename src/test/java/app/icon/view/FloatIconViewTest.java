/*
 * Drives a FloatIconView under Robolectric with a recording drag listener and two listeners that
 * write into one shared list, so each test checks the order of callbacks across both. Touches go
 * through the view's own dispatchTouchEvent. Time moves only when a test idles the paused main
 * looper, which is how the hide, dock and fade delays are measured to the millisecond. The remote
 * icon size lives in the IconConfig singleton, so tearDown clears it for the next test.
 */
package app.icon.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.icon.IconConfig;

import com.tencent.ysdk.shell.framework.d;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The floating icon: its layout, badges, touch reports, and the hide and dock timers. */
@RunWith(RobolectricTestRunner.class)
public class FloatIconViewTest {
    /**
     * Both listeners write here, so an assertion sees icon and dock callbacks interleaved in the
     * order they happened.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private RecordingDragListener drag;
    private FloatIconView view;

    private final IconListener iconListener = new IconListener() {
        @Override
        public void onTouchDown(View v) {
            calls.add("touchDown");
        }

        @Override
        public void onIconHidden(int edge, IconView successor) {
            // Adds " self" when the successor handed over is the view under test, the case that
            // scheduleHide(..., view) sets up.
            calls.add("hidden " + edge + (successor == view ? " self" : ""));
        }

        @Override
        public void onHideRequested() {
            calls.add("hideRequested");
        }
    };

    private final IconDockListener dockListener = new IconDockListener() {
        @Override
        public void onDock(int edge, IconView iconView) {
            calls.add("dock " + edge);
        }

        @Override
        public void onDockFailed() {
            calls.add("dockFailed");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        d.attach(activity);
        drag = new RecordingDragListener();
        // The view is built with a strategy from the factory, so its tap and drag reports land in
        // drag.
        view = new FloatIconView(activity, IconTouchStrategyFactory.create(d.k(), drag));
        view.setListener(iconListener);
        view.setDockListener(dockListener);
    }

    @After
    public void tearDown() {
        // The config is a singleton shared by every test; resetting it to 0, 0 keeps a remote size
        // from reaching views built by later tests.
        IconConfig.getInstance().setRemoteIconSize(0, 0);
    }

    private void touch(int action) {
        long now = SystemClock.uptimeMillis();
        // Every event goes to the same spot (10, 10) inside the icon; obtain takes events from a
        // pool, so each one is recycled once dispatched.
        MotionEvent ev = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }

    private void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due, so
        // delays can be checked to the millisecond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tapOnTheIconReachesTheStrategyAndTheListeners() {
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_UP);
        // At the default density the layout width is 48 px, the 48 dp base that the xhdpi test
        // doubles.
        assertEquals(48, view.getIconWidth());
        assertEquals(Arrays.asList("start", "tap"), drag.calls);
        // Each of the two events is expected to report touchDown followed by dockFailed; the tap
        // then adds hideRequested and one more dockFailed.
        assertEquals(Arrays.asList("touchDown", "dockFailed", "touchDown", "dockFailed",
                "hideRequested", "dockFailed"), calls);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void remoteSizeInDpReplacesTheLayoutSize() {
        // At xhdpi one dp is two px, so 60 x 40 dp becomes 120 x 80 px, while view, built in setUp
        // before the remote size was set, keeps 48 dp = 96 px.
        IconConfig.getInstance().setRemoteIconSize(60, 40);
        FloatIconView sized = new FloatIconView(activity, view.getTouchStrategy());
        assertEquals(96, view.getIconWidth());
        assertEquals(120, sized.getIconWidth());
        assertEquals(80, sized.getIconHeight());
        // The image inside the icon takes the remote width too.
        assertEquals(120, sized.getIconImage().getLayoutParams().width);
    }

    @Test
    public void badgeSitsOnTheSideAwayFromTheEdge() {
        String[] ids = {"redl", "redr", "redu", "redd"};
        // Edge 0 shows only redr, edge 1 only redl, edge 2 only redd and edge 3 only redu, so
        // exactly one badge shows, on the side opposite the edge.
        String[] expected = {"redr", "redl", "redd", "redu"};
        for (int edge = 0; edge < 4; edge++) {
            view.setEdge(edge);
            view.setEdgeRedVisible(true);
            StringBuilder shown = new StringBuilder();
            for (String id : ids) {
                // Badge views are looked up by resource name, so these ids follow the names in the
                // layout.
                int resId = activity.getResources().getIdentifier("com_tencent_ysdk_icon_icon_" + id, "id",
                        activity.getPackageName());
                if (view.findViewById(resId).getVisibility() == View.VISIBLE) {
                    shown.append(id);
                }
            }
            assertEquals("edge " + edge, expected[edge], shown.toString());
        }
        view.setEdgeRedVisible(false);
        // Turning the badge off leaves redu, the one shown for edge 3, INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, view.findViewById(activity.getResources().getIdentifier(
                "com_tencent_ysdk_icon_icon_redu", "id", activity.getPackageName())).getVisibility());
    }

    @Test
    public void dockAndHideFireAfterTheirDelays() {
        view.setEdge(1);
        // The dock fires 200 ms after this call and the hide 100 ms later, at 300 ms, reported
        // with edge 1 and the view as its own successor; a further dock follows at 500 ms.
        view.dockSoon();
        view.enter();
        view.scheduleHide(true, view);
        // At 199 ms nothing has fired; one more ms brings the dock.
        idle(199);
        assertEquals(Arrays.asList(), calls);
        idle(1);
        assertEquals(Arrays.asList("dock 1"), calls);
        idle(100);
        assertEquals(Arrays.asList("dock 1", "hidden 1 self"), calls);
        idle(200);
        assertEquals(Arrays.asList("dock 1", "hidden 1 self", "dock 1"), calls);
    }

    @Test
    public void pressCancelsAPendingHideAndDock() {
        view.scheduleHide(true, view);
        view.dockSoon();
        view.enter();
        // The press cancels both pending timers: a full second passes with only the touch's own
        // reports.
        touch(MotionEvent.ACTION_DOWN);
        idle(1000);
        assertEquals(Arrays.asList("touchDown", "dockFailed"), calls);
        // With false the hide runs as soon as the looper is idled, with no delay; setEdge was not
        // called here, so it reports edge 0.
        view.scheduleHide(false, view);
        idle(0);
        assertEquals("hidden 0 self", calls.get(2));
    }

    @Test
    public void fadeInAnimatesToFullOpacityAndFadeOutToNothing() {
        view.setAlpha(0f);
        // 400 ms is enough for the fade to finish in both directions; alpha is compared with a
        // tolerance of 0.001.
        view.fadeIn();
        idle(400);
        assertEquals(1f, view.getAlpha(), 0.001f);
        view.fadeOutNow();
        idle(400);
        assertEquals(0f, view.getAlpha(), 0.001f);
    }
}
