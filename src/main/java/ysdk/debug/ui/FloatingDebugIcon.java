/*
 * Shows a small view in its own window that the user can tap or drag. A press spins the image; on
 * release, a press that never moved more than 12 px opens the debug panel through DebugManager,
 * while a drag moves the window under the finger and then pins it to the left edge. hide removes
 * the view and forgets the manager, so each show fetches it anew.
 */
package ysdk.debug.ui;

import ysdk.shell.impl.core.base.image.res.IdRes;
import ysdk.debug.DebugManager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FloatingDebugIcon extends LinearLayout implements View.OnClickListener {

    private ImageView iconImage;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Offset of the finger inside the view at ACTION_DOWN, subtracted later so the view does not
     * jump to put its corner under the finger.
     */
    private float touchX;
    private float touchY;
    /**
     * Screen position at ACTION_DOWN and of the latest event, both with the status bar height
     * subtracted from y.
     */
    private float downRawX;
    private float downRawY;
    private float rawX;
    private float rawY;
    /**
     * Static cache shared by every instance; 0 means not looked up yet, or the lookup found no
     * resource.
     */
    private static int statusBarHeight;
    private boolean moved;
    private Animation rotateAnimation;

    public FloatingDebugIcon(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(IdRes.getLayoutId("com_tencent_ysdk_debug_icon_view"),
                this);
        iconImage = findViewById(IdRes.getViewId("com_tencent_ysdk_debug_icon_image"));
        // 设置Layout
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Top-start gravity makes x and y offsets from the top-left corner, so x = 0 is the left
        // edge.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // Touches outside the icon pass to the windows behind it, and the icon never takes key
        // focus.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        setOnClickListener(this);
        initAnimation();
    }

    private boolean isMoved() {
        // Strictly more than 12 px on either axis from the press point: a press at (100, 200) now
        // at (110, 212) is still a tap, at (113, 200) it is a drag.
        return Math.abs(rawX - downRawX) > 12 || Math.abs(rawY - downRawY) > 12;
    }

    private void updatePosition() {
        // Keeps the grabbed point under the finger: rawX 300 with touchX 20 puts the window at x
        // 280.
        layoutParams.x = (int) (rawX - touchX);
        // 向上多移动60像素
        layoutParams.y = (int) (rawY - touchY) - 60;
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * 移动到左侧
     */
    private void snapToEdge() {
        // Only x is reset; y keeps the value from the last drag.
        layoutParams.x = 0;
        windowManager.updateViewLayout(this, layoutParams);
        setAlpha(1.0f);
    }

    private void initAnimation() {
        if (rotateAnimation == null) {
            // Turns from 359 down to 0 degrees about the view's centre, one turn per 800 ms at
            // constant speed.
            rotateAnimation = new RotateAnimation(359f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(800);
            // Repeats forever; the spin stops only when clearAnimation runs on ACTION_UP.
            rotateAnimation.setRepeatCount(Animation.INFINITE);
        }
    }

    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // If the resource is missing the cache stays 0, nothing is subtracted, and the lookup
            // repeats on every call.
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

        }
        return statusBarHeight;
    }

    @Override
    public void onClick(View v) { // 点击后显示debug panel
        DebugManager.getInstance().showDebugPanel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY() - getStatusBarHeight();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            iconImage.startAnimation(rotateAnimation);
            touchX = event.getX();
            touchY = event.getY();
            downRawX = event.getRawX();
            downRawY = event.getRawY() - getStatusBarHeight();
            break;
        case MotionEvent.ACTION_MOVE:
            // Compared with the press point, not the last event, so once past the threshold every
            // move updates the window.
            if (isMoved()) {
                updatePosition();
                moved = true;
            }
            break;
        case MotionEvent.ACTION_UP:
            iconImage.clearAnimation();
            if (!moved) {
                // onTouchEvent is overridden without calling the base, so this call is the only
                // way onClick is reached.
                this.performClick();
            } else {
                snapToEdge();
                moved = false;
            }
            break;
        default:
            // Other actions, such as a cancel, drop the drag flag without snapping or clicking.
            moved = false;
            break;
        }
        // Every event is handled, so MOVE and UP keep arriving after DOWN.
        return true;
    }

    public void show() {
        windowManager = DebugManager.getInstance().getWindowManager();
        setVisibility(VISIBLE);
        // A view already in a window is only relaid out, since adding it a second time is not
        // allowed.
        if (this.getParent() == null) {
            windowManager.addView(this, layoutParams);
        } else {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    public void hide() {
        setVisibility(GONE);
        // Skips removal when show never ran or hide already ran, because the manager is null then.
        if (windowManager != null) {
            windowManager.removeView(this);
        }
        windowManager = null;
    }
}
