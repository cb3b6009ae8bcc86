/*
 * Feeds hand-made motion events straight to an IconTouchStrategy and checks, through
 * RecordingDragListener, what it reports for taps, drags and drops. The strategy reads the window
 * position from the LayoutParams it was given, so tests set params.x and params.y to where the
 * window is taken to be, and end positions are read from there. Time is the paused main looper's
 * clock, advanced by idle.
 */
package app.icon.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.d;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** Taps, drags, the press throttle and the per-edge clamp of a drop (screen 320x470 px). */
@RunWith(RobolectricTestRunner.class)
public class IconTouchHandlerTest {
    private RecordingDragListener listener;
    private IconTouchStrategy strategy;
    private WindowManager.LayoutParams params;
    private View windowView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        d.attach(activity);
        listener = new RecordingDragListener();
        strategy = IconTouchStrategyFactory.create(d.k(), listener);
        // Notch handling is off, so clamps use the plain screen bounds.
        strategy.setNotchSupported(false);
        params = new WindowManager.LayoutParams();
        params.x = 100;
        params.y = 200;
        strategy.setLayoutParams(params);
        windowView = new View(activity);
        // The measured 48 x 48 size is what the clamps subtract: 470 - 48 = 422 and 320 - 48 =
        // 272.
        windowView.measure(View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        strategy.onTouchEvent(windowView, ev);
        ev.recycle();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Drops the icon at the window position (x, y): a press held past the tap window, then a release. */
    private void dropAt(int x, int y) {
        params.x = x;
        params.y = y;
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // Waiting one ms past the tap timeout makes the release a drop rather than a tap; the
        // second that follows clears the one-second press throttle before the next press.
        idle(ViewConfiguration.getTapTimeout() + 1);
        touch(MotionEvent.ACTION_UP, 50, 50);
        idle(1000);
    }

    @Test
    public void dragMovesPastTheSlopAndEndsOnTheNearestEdge() {
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // A shift of 5, 8 px from the press stays inside the slop and reports nothing; 30, 40 px
        // is past it.
        touch(MotionEvent.ACTION_MOVE, 55, 58);
        // A move report is the window position plus the finger's change since the last event: 100
        // + 30, 200 + 40 gives 130, 240.
        touch(MotionEvent.ACTION_MOVE, 80, 90);
        params.x = 130;
        params.y = 240;
        // From 80, 90 to 70, 95 is -10, +5 applied to the window now at 130, 240, giving 120, 245.
        touch(MotionEvent.ACTION_MOVE, 70, 95);
        // The end reports the params position 130, 240, not the last move; at x 130 the left side
        // is the nearest, so the edge is 0.
        touch(MotionEvent.ACTION_UP, 70, 95);
        assertEquals(Arrays.asList("start", "move 130,240", "move 120,245", "end 130,240 edge 0"),
                listener.calls);
    }

    @Test
    public void quickReleaseIsATapAndALateOneADragEnd() {
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // Released at once, the press counts as a tap.
        touch(MotionEvent.ACTION_UP, 50, 50);
        idle(1000);
        dropAt(100, 200);
        assertEquals(Arrays.asList("start", "tap", "start", "end 100,200 edge 0"), listener.calls);
    }

    @Test
    public void secondPressWithinASecondIsIgnored() {
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
        idle(500);
        // A press 500 ms on starts again; the press 500 ms after that adds nothing, and the cancel
        // ends the open press with "cancel".
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        idle(500);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_CANCEL, 50, 50);
        assertEquals(Arrays.asList("start", "tap", "start", "cancel"), listener.calls);
    }

    @Test
    public void dropIsClampedForItsEdge() {
        dropAt(-30, -5);   // left: both axes held at 0
        dropAt(300, 430);  // right: only y clamped, x may stay past the side
        dropAt(290, -40);  // top: x and y held on screen
        dropAt(-10, 450);  // bottom: only x clamped
        // Clamps use the 320 x 470 screen less the 48 px icon: y 430 is held at 422 on the right,
        // x 290 at 272 on the top, and negatives go to 0.
        assertEquals(Arrays.asList(
                "start", "end 0,0 edge 0",
                "start", "end 300,422 edge 1",
                "start", "end 272,0 edge 2",
                "start", "end 0,450 edge 3"), listener.calls);
    }
}
