package app.ui.interceptor;

import ysdk.shell.impl.core.base.display.DisplayUtils;
import app.common.device.notch.NotchController;
import app.common.device.notch.NotchInfo;
import ysdk.shell.impl.core.base.image.ImageLoader;
import app.sdk.proxy.core.util.log.Logger;

import app.icon.view.IconView;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.tencent.ysdk.shell.framework.d;

/**
 * Keeps icon positions clear of the display notch; subclasses pick the notch source and whether
 * edge snapping is used.
 */
public abstract class AbstractIconViewInterceptor implements LocationInterceptor {
    private Rect bounds;
    private d context;

    public AbstractIconViewInterceptor(d context)
    {
        bounds = new Rect();
        this.context = context;
    }

    private void placeHorizontally(final int screenWidth, final int screenHeight, final Rect r, final View target, final Point l, boolean p
	)
	{
        // Here the notch lies along the left or right edge, so its width decides how much
        // horizontal room to reserve.
        int r2 = r.right - r.left;
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = screenWidth - r2;
        bounds.bottom = screenHeight;

        // Snapping is skipped during animated moves (p true), which fall back to a plain clamp on
        // both sides.
        if(this.isEdgeSnapEnabled() && !p) {
            // A notch rect starting at x 0 lies on the left edge; any other position is taken to
            // be on the right.
            if(r.left == 0) {
                this.clampHorizontal(screenWidth, r, target, l, r2);
            } else {
                this.clampToNotchEdge(r, target, l);
            }
        } else {
            this.clampToScreenWidth(screenWidth, target, l, r2);
        }

    }

    private void clampHorizontal(final int screenWidth, final Rect r, final View target, final Point l, final int width) {
        // Only an icon that shares rows with the notch is pushed right of it; elsewhere it can
        // reach the left edge.
        if(this.overlapsVertically(l, r, target) && l.x < width) {
            l.x= width;
        } else if(l.x > screenWidth - target.getWidth()) {
            l.x = screenWidth - target.getWidth();
        }

    }

    private void clampToScreenWidth(final int screenWidth, final View target, final Point l, final int width) {
        Logger.log("AbstractIconViewInterceptor", "modifyLocationX width = " + width);
        // Applies the notch width on both sides, e.g. a 1080-wide screen with a 90 notch and 100
        // icon gives x in 90..890.
        if(l.x <= width) {
            l.x= width;
        } else if(l.x > screenWidth - width - target.getWidth()) {
            l.x= screenWidth - width - target.getWidth();
        }
    }

    private void clampToNotchEdge(final Rect r, final View target, final Point l) {
        // Keeps the icon's right edge at or left of the notch when they share rows.
        if(this.overlapsVertically(l, r, target) && l.x > r.left - target.getWidth()) {
            l.x = r.left - target.getWidth();
        } else if(l.x <= 0) {
            l.x= 0;
        }
    }

    private void computePosition(final View target, final int ori, final NotchInfo ni, final Point point, boolean anim
	)
	{
        Rect r = ni.getRect();
        int screenWidth = ImageLoader.getScreenWidth(this.context.b());
        int screenHeight = ImageLoader.getScreenHeight(this.context.b());
		Logger.log("AbstractIconViewInterceptor", "ori = " + ori);
		// Only rotations 1 and 2 are adjusted; any other value leaves the point unchanged while
		// modifyLocation still returns true.
		if (ori == 2)
		{
			this.placeHorizontally(screenWidth, screenHeight, r, target, point, anim);
        } else if(ori == 1) {
            this.placeVertically(screenWidth, screenHeight, r, target, point, anim);
        }

    }

    private boolean overlapsVertically(Point l, Rect r, View target) {
        int height = target.getMeasuredHeight();
        if(target instanceof IconView) {
            // An IconView's own icon height is used so the label part of a bubble does not widen
            // the overlap test.
            height = ((IconView)target).getIconHeight();
        }

        return l.y > r.top - height && l.y < r.bottom;
    }

    private void placeVertically(final int screenWidth, final int screenHeight, final Rect r, final View target, final Point l, boolean p
	)
	{
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = screenWidth;
        // Here the notch is treated as a top strip, and its height is taken off the usable bounds.
        int height = r.bottom - r.top;
        bounds.bottom = screenHeight - height;
        if(this.isEdgeSnapEnabled() && !p) {
            if(this.overlapsHorizontally(l, r, target)) {
                this.clampToScreenHeight(screenHeight, target, l, height);
            } else if(l.y > screenHeight - target.getHeight()) {
                l.y = screenHeight - target.getHeight();
            }
        } else {
            this.clampToScreenHeight(screenHeight, target, l, height);
        }

    }

    private void clampToScreenHeight(final int screenHeight, final View target, final Point l, final int height) {
        // A y inside the notch height is pushed down to just below it.
        if(l.y <= height) {
            l.y= height;
        } else if(l.y > screenHeight - target.getHeight()) {
            l.y= screenHeight - target.getHeight();
        }

    }

    private boolean overlapsHorizontally(Point l, Rect r, View target) {
        int width = target.getMeasuredWidth();
        if(target instanceof IconView) {
            width = ((IconView)target).getIconWidth();
        }

        return l.x > r.left - width && l.x < r.right;
    }

    protected abstract NotchController getNotchController();

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public boolean modifyLocation(final View target, final Point p, boolean anim)
	{
        NotchInfo ni;
        NotchController iNotchController = this.getNotchController();
        String res = null;
        if (iNotchController == null)
		{
            res = "iNotch null";
        } else {
            ni = iNotchController.getNotchInfo(this.context.b());
            // No usable notch means the caller keeps its location unchanged.
            if (!ni.isAvailable())
			{
                return false;
            }
            if (target == null)
			{
                res = "target null";
            } else if (p == null)
			{
                res = "location null";
            } else
			{
                // Target and point are non-null here, and the point is changed in place.
                this.computePosition(target, DisplayUtils.getRotation(this.context.b()), ni, p, anim);
                return true;
            }
        }
        Logger.log("AbstractIconViewInterceptor", res);
        return false;
    }


    protected boolean isEdgeSnapEnabled() {
        return false;
    }
}
