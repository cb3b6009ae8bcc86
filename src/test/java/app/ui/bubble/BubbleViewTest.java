/*
 * Drives a BubbleView wrapped around a FloatIconView through a fake IconStateController that
 * records each call into calls and answers isShowing from a field. A user is signed in through
 * LoginSession so close reports carry an open id, and the YSDK_REPORT log serves as the report
 * stream. The bubble is laid out at 300 x 48 px; taps at x 200 land on the label and at x 20 on
 * the icon, as the tests use them. Delayed work runs only when idle advances the main looper.
 */
package app.ui.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.icon.view.FloatIconView;
import app.icon.view.IconStateController;
import app.icon.view.IconTouchStrategyFactory;
import app.icon.view.IconView;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.d;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ysdk.shell.impl.core.module.user.LoginSession;

/** The message bubble around a floating icon, driven by its controller. */
@RunWith(RobolectricTestRunner.class)
public class BubbleViewTest {
    private final List<String> calls = new ArrayList<>();
    private boolean showing;
    private BubbleView bubble;

    private final IconStateController controller = new IconStateController() {
        @Override
        public void addIcon(IconView iconView) {
            // Marks calls made with the bubble itself, so the list shows what was passed.
            calls.add("addIcon" + (iconView == bubble ? " bubble" : ""));
        }

        @Override
        public void addIconWithLabel(IconView iconView, String text) {
            calls.add("addIconWithLabel " + text);
            // Sets the text on the bubble too, so the label holds the text the controller was
            // given.
            bubble.setText(text);
        }

        @Override
        public boolean isShowing() {
            return showing;
        }

        @Override
        public void removeIcon(IconView iconView) {
            calls.add("removeIcon" + (iconView == bubble ? " bubble" : ""));
        }

        @Override
        public void setStateCallback(BubbleListener bubbleListener) {
            calls.add("callback" + (bubbleListener == bubble ? " bubble" : ""));
        }
    };

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        d.attach(activity);
        UserLoginRet ret = new UserLoginRet();
        // The open id shows up in the close report; tearDown logs out again, so the LoginSession
        // singleton starts empty for other tests.
        ret.platform = 2;
        ret.open_id = "OPEN-1";
        LoginSession.getInstance().setLoginRet(ret);
        // No drag listener is given; the tests only touch the bubble.
        FloatIconView icon = new FloatIconView(activity, IconTouchStrategyFactory.create(d.k(), null));
        bubble = new BubbleView(activity, icon);
        bubble.setManager(controller);
        bubble.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        bubble.layout(0, 0, 300, 48);
        // Cleared after setup, so reports() sees only what the test triggers.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        LoginSession.getInstance().setLoginRet(null);
    }

    private boolean touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, 24, 0);
        boolean handled = bubble.dispatchTouchEvent(ev);
        ev.recycle();
        return handled;
    }

    private void tap(float x) {
        touch(MotionEvent.ACTION_DOWN, x);
        touch(MotionEvent.ACTION_UP, x);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<String> reports() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YSDK_REPORT")) {
            // Keeps the part before " code=", so reports are compared by event alone.
            out.add(item.msg.substring(0, item.msg.indexOf(" code=")));
        }
        return out;
    }

    @Test
    public void releaseOnTheLabelCollapsesToTheIconAndReportsTheClose() {
        bubble.show(new MsgItem(7, new MsgItem.MsgAction("Gift waiting")));
        // Showing a message sets the state to 1 and asks the controller to add the icon with the
        // message text.
        assertEquals(1, bubble.getBadgeCount());
        tap(200);
        // "callback bubble" comes from setup and heads every list; the tap on the label adds
        // addIcon.
        assertEquals(Arrays.asList("callback bubble", "addIconWithLabel Gift waiting", "addIcon bubble"), calls);
        assertEquals(Arrays.asList("event=YSDK_Bubble_Click_For_Close"), reports());
        String msg = ShadowLog.getLogsForTag("YSDK_REPORT").get(0).msg;
        // The report carries the signed-in open id and the message's type 7.
        assertTrue(msg, msg.contains("openid=OPEN-1") && msg.contains("bubbleType=7"));
    }

    @Test
    public void closeWithoutAMessageSendsNoReport() {
        tap(200);
        // Without a message the label tap still collapses to the icon, but nothing is reported.
        assertEquals(Arrays.asList("callback bubble", "addIcon bubble"), calls);
        assertEquals(Arrays.asList(), reports());
    }

    @Test
    public void releaseOnTheIconRemovesTheBubbleUnlessACloseWasRequested() {
        // After onCloseRequested an icon tap does nothing; after onReady the next one removes the
        // bubble.
        bubble.onCloseRequested();
        tap(20);
        assertEquals(Arrays.asList("callback bubble"), calls);
        bubble.onReady();
        tap(20);
        assertEquals(Arrays.asList("callback bubble", "removeIcon bubble"), calls);
    }

    @Test
    public void touchesAreRefusedWhileTheControllerIsShowing() {
        showing = true;
        // While the controller is showing, both events return false and reach no controller call.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 200));
        assertFalse(touch(MotionEvent.ACTION_UP, 200));
        assertEquals(Arrays.asList("callback bubble"), calls);
    }

    @Test
    public void controllerCallbacksSetTheState() {
        bubble.show(new MsgItem(1, new MsgItem.MsgAction("Hi")));
        View label = bubble.getChildAt(0);
        // Each callback sets the state that getBadgeCount reads: shown gives 2 with the label
        // width 0, dismissed gives 3, and close requested gives 0 with the label text cleared.
        bubble.onIconShown();
        assertEquals(2, bubble.getBadgeCount());
        assertEquals(0, label.getLayoutParams().width);
        bubble.onIconDismissed();
        assertEquals(3, bubble.getBadgeCount());
        bubble.onCloseRequested();
        assertEquals(0, bubble.getBadgeCount());
        assertEquals("", ((android.widget.TextView) label).getText().toString());
    }

    @Test
    public void noMoreTipsRemovesTheBubbleAfterTwoSecondsUnlessTouched() {
        // Requesting no more tips sets the state to 1 and removes the bubble exactly 2000 ms
        // later.
        bubble.onNoMoreTipsRequested();
        assertEquals(1, bubble.getBadgeCount());
        idle(1999);
        assertEquals(Arrays.asList("callback bubble"), calls);
        idle(1);
        assertEquals(Arrays.asList("callback bubble", "removeIcon bubble"), calls);

        bubble.onNoMoreTipsRequested();
        idle(1000);
        // A press 1000 ms into the second wait cancels the removal: no removeIcon follows within
        // the 2000 ms after it.
        touch(MotionEvent.ACTION_DOWN, 200);
        idle(2000);
        assertEquals(Arrays.asList("callback bubble", "removeIcon bubble"), calls);
    }
}
