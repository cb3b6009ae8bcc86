/*
 * Turns a raw touch stream into tap, drag and drag-end callbacks for the floating icon window.
 * ACTION_DOWN opens a tap window that lasts the platform tap timeout and a one-second press
 * throttle; delayed handler messages close both. Movement of more than 12 pixels from the press
 * starts a drag and closes both early. Drag positions are the window layout params plus the finger
 * delta, passed through the location interceptors; on release they are also snapped against the
 * detected edge. setLayoutParams must be called before any drag, because the position arithmetic
 * reads those params.
 */
package app.icon.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import app.sdk.proxy.core.util.log.Logger;
import app.ui.edge.EdgeDetector;
import app.ui.interceptor.LocationInterceptor;
import ysdk.shell.impl.core.base.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class IconTouchHandler implements IconTouchStrategy {

    /**
     * Tap window length, read once from the platform tap timeout.
     */
    private static final long tapTimeout = ViewConfiguration.getTapTimeout();
    /**
     * Interceptors are tried in the order they were added; the first one that reports a change
     * supplies the bounds.
     */
    private List<LocationInterceptor> providers = new ArrayList<LocationInterceptor>();
    private Context context;
    private Handler handler;
    private boolean throttled = false;
    private DragListener callback;
    private Point tempPoint;
    private float rawX;
    private float rawY;
    private WindowManager.LayoutParams layoutParams;
    private boolean inTapWindow;
    private boolean tapFired;
    private float lastRawX;
    private float lastRawY;
    private float startRawX;
    private float startRawY;
    /**
     * Static, so calling setNotchSupported on any instance switches notch handling for every
     * handler.
     */
    private static boolean notchSupported;
    /**
     * Starts empty and is replaced by the bounds of the last interceptor that changed a point; it
     * is passed to EdgeDetector on release.
     */
    private Rect bounds;

    public IconTouchHandler(Context context, DragListener callback) {
        tempPoint = new Point();
        bounds = new Rect();
        // Message 43008 ends the press throttle and 21504 ends the tap window; handlePress posts
        // both.
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 43008:
                        throttled = false;
                        break;
                    case 21504:
                        inTapWindow = false;
                        break;
                }
            }
        };
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    public void addNotchProvider(LocationInterceptor provider) {
        providers.add(provider);
    }

    @Override
    public void clampPosition(View windowView, Point p) {
        applyNotchBounds(windowView, p, true);
    }

    @Override
    public void onTouchEvent(View windowView, MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press within one second of the previous one is ignored, so startRaw and
                // lastRaw keep the earlier press's values.
                if (throttled) {
                    Logger.info("IconViewCommonTouchStrategy", "isThrottle");
                    return;
                }
                handlePress(event);
                return;

            case MotionEvent.ACTION_MOVE:
                // Moves within 12 pixels of the press count as jitter and are ignored.
                if (hasMoved()) {
                    handleDrag(windowView, event);
                }
                return;

            case MotionEvent.ACTION_UP:
                // A release inside the tap window counts as a tap and skips the drag-end path.
                if (handleRelease(windowView)) {
                    return;
                }
                handleDragEnd(windowView);
                return;

            case MotionEvent.ACTION_CANCEL:
                if (callback != null) {
                    callback.onDragCancel();
                }
                return;
        }
    }

    // Keeps the point on screen along the axes that apply to the detected edge.
    private void clampToEdge(int edge, View windowView, Point p) {
        // The limits subtract the measured window size from the screen size. For example, screen
        // height 1920 and view height 120 move y from 1850 to 1800.
        int screenWidth = ImageLoader.getScreenWidth(context);
        int screenHeight = ImageLoader.getScreenHeight(context);
        switch (edge) {
            case 2:
                // Edge 2 clamps both axes on both sides.
                if (p.x < 0) {
                    p.x = 0;
                }
                if (p.y < 0) {
                    p.y = 0;
                } else if (p.y > screenHeight - windowView.getMeasuredHeight()) {
                    p.y = screenHeight - windowView.getMeasuredHeight();
                }
                if (p.x > screenWidth - windowView.getMeasuredWidth()) {
                    p.x = screenWidth - windowView.getMeasuredWidth();
                }
                break;
            // Edge 1 clamps only y; x may stay off screen.
            case 1:
                if (p.y < 0) {
                    p.y = 0;
                } else if (p.y > screenHeight - windowView.getMeasuredHeight()) {
                    p.y = screenHeight - windowView.getMeasuredHeight();
                }
                break;
            // Edge 3 clamps only x, on both sides.
            case 3:
                if (p.x > screenWidth - windowView.getMeasuredWidth()) {
                    p.x = screenWidth - windowView.getMeasuredWidth();
                } else if (p.x < 0) {
                    p.x = 0;
                }
                break;
            // Other edges clamp y on both sides but x only at 0.
            default:
                if (p.y < 0) {
                    p.y = 0;
                } else if (p.y > screenHeight - windowView.getMeasuredHeight()) {
                    p.y = screenHeight - windowView.getMeasuredHeight();
                }
                if (p.x < 0) {
                    p.x = 0;
                }
                break;
        }
    }

    private void handlePress(MotionEvent event) {
        inTapWindow = true;
        tapFired = false;
        throttled = true;
        // The tap window closes after tapTimeout and the throttle after 1000 ms, unless a drag or
        // a tap removes the messages first.
        handler.sendEmptyMessageDelayed(21504, tapTimeout);
        handler.sendEmptyMessageDelayed(43008, 1000);
        if (callback != null) {
            callback.onDragStart();
        }
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        startRawX = event.getRawX();
        startRawY = event.getRawY();
    }

    private boolean hasMoved() {
        // Worked case: press at (100,100), finger now at (110,113). y moved 13, which is more than
        // 12, so the drag starts.
        return Math.abs(rawX - startRawX) > 12 ||
                Math.abs(rawY - startRawY) > 12;
    }

    private boolean handleRelease(View windowView) {
        // tapFired stops a second release in the same tap window from firing onTap again.
        if (inTapWindow) {
            if (tapFired) {
                return true;
            }
            tapFired = true;
            handler.removeMessages(21504);
            if (callback != null) {
                callback.onTap(windowView);
            }
            return true;
        }
        return false;
    }

    private void handleDrag(View windowView, MotionEvent event) {
        // The first real move cancels the tap and lifts the throttle, so the next press is
        // accepted at once.
        if (inTapWindow) {
            inTapWindow = false;
            throttled = false;
            handler.removeMessages(21504);
            handler.removeMessages(43008);
        }
        if (callback != null) {
            // Deltas are relative to the last move, not the press, because lastRawX/Y is advanced
            // below after each step. Requires setLayoutParams to have been called.
            int deltaX = (int) (rawX - lastRawX);
            int deltaY = (int) (rawY - lastRawY);

            // Example: layoutParams.x 50, lastRawX 200 and rawX 215 give x 65.
            tempPoint.x = layoutParams.x + deltaX;
            tempPoint.y = layoutParams.y + deltaY;

            lastRawX = event.getRawX();
            lastRawY = event.getRawY();

            clampPositionIgnoreNotch(windowView, tempPoint);
            callback.onDragMove(tempPoint.x, tempPoint.y);
        }
    }

    private void handleDragEnd(View windowView) {
        if (callback != null) {
            // Uses the delta since the last move event, clamps, detects the edge against the
            // interceptor bounds, then snaps to that edge before reporting.
            int deltaX = (int) (rawX - lastRawX);
            int deltaY = (int) (rawY - lastRawY);

            tempPoint.x = layoutParams.x + deltaX;
            tempPoint.y = layoutParams.y + deltaY;

            clampPositionIgnoreNotch(windowView, tempPoint);
            int edge = EdgeDetector.detectEdge(windowView, tempPoint.x, tempPoint.y, getBounds());
            Logger.info("IconViewCommonTouchStrategy", "edge : " + edge);
            clampToEdge(edge, windowView, tempPoint);
            callback.onDragEnd(tempPoint.x, tempPoint.y, edge);
        }
    }

    private void applyNotchBounds(
            View windowView, Point p, boolean useNotch
    ) {
        // Without notch support, both the point and the bounds are left unchanged.
        if (!notchSupported) {
            Logger.info("IconViewCommonTouchStrategy", "app not support notch");
            return;
        }
        for (LocationInterceptor provider : providers) {
            // useNotch is passed through unchanged: clampPosition sends true and
            // clampPositionIgnoreNotch sends false.
            if (provider.modifyLocation(windowView, p, useNotch)) {
                bounds = provider.getBounds();
                break;
            }
        }
    }

    @Override
    public void setLayoutParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    @Override
    public void setNotchSupported(boolean supported) {
        notchSupported = supported;
    }

    @Override
    public void clampPositionIgnoreNotch(View windowView, Point p) {
        applyNotchBounds(windowView, p, false);
    }
}
