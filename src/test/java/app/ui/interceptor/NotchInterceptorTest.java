/*
 * Checks that the icon touch strategy and the location interceptors keep a 48x48 icon clear of a
 * display cutout under Robolectric. Each test calls setUp with a cutout rect and insets, which
 * puts the cutout on the shadow default display, builds an activity and lays out the view. The
 * test then moves points through clampPosition or modifyLocation and compares the coordinates and
 * reported bounds with fixed values. The tests turn notch support on for the strategy that
 * IconTouchStrategyFactory returns, and tearDown turns it back off through that same factory call.
 */
package app.ui.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.View;

import app.icon.view.IconTouchStrategy;
import app.icon.view.IconTouchStrategyFactory;

import com.tencent.ysdk.shell.framework.d;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

/** Keeping the icon clear of the notch: a top strip in portrait, a side notch in landscape. */
@RunWith(RobolectricTestRunner.class)
public class NotchInterceptorTest {
    /**
     * The laid-out 48x48 view that setUp creates; move and the tests pass it as the icon whose
     * position is adjusted.
     */
    private View view;

    @After
    public void tearDown() {
        // Runs after every test because two tests switch notch support on through the factory's
        // strategy.
        IconTouchStrategyFactory.create(d.k(), null).setNotchSupported(false);
    }

    /** An activity on a display with the cutout rect (none when null), and a 48x48 icon window. */
    private void setUp(Rect notch, Insets insets) {
        // With a null rect no cutout is set on the display, which is the case
        // withoutANotchThePointIsLeftAlone relies on.
        if (notch != null) {
            // The rect is routed to one side of the DisplayCutout: top when its top is 0, left
            // when it starts at x 0 below the top edge, right otherwise. For example
            // (100,0,220,30) goes to top, (0,100,30,220) to left and (440,100,470,220) to right;
            // the bottom side is always null.
            Rect left = notch.left == 0 && notch.top > 0 ? notch : null;
            Rect top = notch.top == 0 ? notch : null;
            Rect right = notch.left > 0 && notch.top > 0 ? notch : null;
            // The cutout is placed on the default display before the activity is built below.
            shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(
                    new DisplayCutout(insets, left, top, right, null));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        d.attach(activity);
        view = new View(activity);
        // Exact 48 measure specs plus layout give the view a real 48x48 size, which the expected
        // points depend on; for example a notch starting at x 440 leaves the icon at 440 - 48 =
        // 392.
        view.measure(View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 48, 48);
    }

    /**
     * The returned point is the same object modifyLocation may have changed, so callers compare
     * coordinates while the boolean result is asserted here.
     */
    private Point move(LocationInterceptor interceptor, int x, int y, boolean anim, boolean expected) {
        Point p = new Point(x, y);
        assertEquals(expected, interceptor.modifyLocation(view, p, anim));
        return p;
    }

    @Test
    public void clampPositionKeepsTheIconBelowATopNotch() {
        // A top notch 120 wide (x 100 to 220) and 30 high, with a matching 30 top inset.
        setUp(new Rect(100, 0, 220, 30), Insets.of(0, 30, 0, 0));
        IconTouchStrategy strategy = IconTouchStrategyFactory.create(d.k(), null);
        Point p = new Point(130, 10);
        // Notch support is still off here, so (130, 10) is left unchanged.
        strategy.clampPosition(view, p);
        assertEquals(new Point(130, 10), p);
        strategy.setNotchSupported(true);
        // With support on, x 130 lies within 100 to 220, so y is pushed down to the notch bottom
        // at 30.
        strategy.clampPosition(view, p);
        assertEquals(new Point(130, 30), p);
        assertEquals(new Rect(0, 0, 320, 440), strategy.getBounds());
    }

    @Test
    public void topNotchInPortraitSnapsOnlyUnderTheNotch() {
        setUp(new Rect(100, 0, 220, 30), Insets.of(0, 30, 0, 0));
        NotchIconInterceptor snapping = new NotchIconInterceptor(d.k());
        // x 130 is under the notch and moves to y 30; x 10 is beside it and stays at y 10 when
        // anim is false, but moves to 30 when anim is true.
        assertEquals(new Point(130, 30), move(snapping, 130, 10, false, true));
        assertEquals(new Point(10, 10), move(snapping, 10, 10, false, true));
        assertEquals(new Point(10, 30), move(snapping, 10, 10, true, true));
        // A y near the bottom is pulled up: 460 comes back as 422.
        assertEquals(new Point(10, 422), move(snapping, 10, 460, false, true));
        // The plain IconInterceptor pushes y to 30 even at x 10, outside the notch span.
        assertEquals(new Point(10, 30), move(new IconInterceptor(d.k()), 10, 10, false, true));
        assertEquals(new Rect(0, 0, 320, 440), snapping.getBounds());
    }

    @Test
    @Config(qualifiers = "land")
    public void sideNotchInLandscapePushesTheIconBesideIt() {
        setUp(new Rect(0, 100, 30, 220), Insets.of(30, 0, 0, 0));
        NotchIconInterceptor snapping = new NotchIconInterceptor(d.k());
        // The side notch spans y 100 to 220, so at y 120 x 5 is pushed out to 30, while at y 10
        // the point is left alone.
        assertEquals(new Point(30, 120), move(snapping, 5, 120, false, true));
        assertEquals(new Point(5, 10), move(snapping, 5, 10, false, true));
        assertEquals(new Rect(0, 0, 440, 320), snapping.getBounds());
        // The plain IconInterceptor pushes x to 30 regardless of y, and pulls x 430 back to 392 at
        // the far side.
        assertEquals(new Point(30, 10), move(new IconInterceptor(d.k()), 5, 10, false, true));
        assertEquals(new Point(392, 10), move(new IconInterceptor(d.k()), 430, 10, false, true));
    }

    @Test
    @Config(qualifiers = "land")
    public void notchOnTheRightKeepsTheIconLeftOfIt() {
        setUp(new Rect(440, 100, 470, 220), Insets.of(0, 0, 30, 0));
        NotchIconInterceptor snapping = new NotchIconInterceptor(d.k());
        // At y 150, inside the notch's 100 to 220 span, x 430 would put the icon's right edge at
        // 478 past the notch start at 440, so x becomes 440 - 48 = 392; at y 10 x stays 430.
        assertEquals(new Point(392, 150), move(snapping, 430, 150, false, true));
        assertEquals(new Point(430, 10), move(snapping, 430, 10, false, true));
    }

    @Test
    public void withoutANotchThePointIsLeftAlone() {
        setUp(null, null);
        // Without a cutout modifyLocation reports false, meaning no change.
        assertFalse(new NotchIconInterceptor(d.k()).modifyLocation(view, new Point(5, 5), false));
        IconTouchStrategy strategy = IconTouchStrategyFactory.create(d.k(), null);
        strategy.setNotchSupported(true);
        Point p = new Point(-5, 5);
        // Even with notch support on, no clamping happens without a cutout: x stays -5 and the
        // bounds are empty.
        strategy.clampPosition(view, p);
        assertEquals(new Point(-5, 5), p);
        assertTrue(strategy.getBounds().isEmpty());
    }
}
