/*
 * Moves a proposed position for a floating view, in place, so that the view keeps clear of a
 * display notch. modifyLocation fetches notch info from the subclass's NotchController. When that
 * info is available and both view and point are given, it compares DisplayUtils.getRotation with
 * the landscape and portrait constants, then clamps x or y. Each path also overwrites the shared
 * bounds that getBounds returns. Subclasses may turn on edge snapping, which is used only for
 * non-animated moves.
 */
package app.ui.interceptor;

import ysdk.shell.impl.core.base.display.DisplayUtils;
import app.common.device.notch.NotchController;
import app.common.device.notch.NotchInfo;
import ysdk.shell.impl.core.base.image.ImageLoader;
import app.sdk.proxy.core.util.log.Logger;

import app.icon.view.IconView;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.tencent.ysdk.shell.framework.d;

public abstract class AbstractIconViewInterceptor implements LocationInterceptor {
    private Rect bounds;
    private d context;

    public AbstractIconViewInterceptor(d context)
    {
        bounds = new Rect();
        this.context = context;
    }

    /**
     * The notch width is taken off the right of bounds. With snapping, a notch starting at x 0
     * pushes the view to its right, and any other notch keeps the view to its left.
     */
    private void placeHorizontally(final int screenWidth, final int screenHeight, final Rect r, final View target, final Point location, boolean anim
	)
	{
        int notchWidth = r.right - r.left;
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = screenWidth - notchWidth;
        bounds.bottom = screenHeight;

        // Snapping is skipped during animated moves (anim true), which fall back to a plain clamp on
        // both sides.
        if(this.isEdgeSnapEnabled() && !anim) {
            if(r.left == 0) {
                this.clampHorizontal(screenWidth, r, target, location, notchWidth);
            } else {
                this.clampToNotchEdge(r, target, location);
            }
        } else {
            this.clampToScreenWidth(screenWidth, target, location, notchWidth);
        }

    }

    /**
     * Only a view whose rows overlap the notch is pushed past it: a notch width of 80 turns x 30
     * into 80. Otherwise x is just kept within the right screen edge.
     */
    private void clampHorizontal(final int screenWidth, final Rect r, final View target, final Point location, final int width) {
        if(this.overlapsVertically(location, r, target) && location.x < width) {
            location.x= width;
        } else if(location.x > screenWidth - target.getWidth()) {
            location.x = screenWidth - target.getWidth();
        }

    }

    /**
     * Leaves a notch-width margin on both sides: a screen 2000 wide, notch width 80 and a 100-wide
     * view turn x 50 into 80 and x 1900 into 1820.
     */
    private void clampToScreenWidth(final int screenWidth, final View target, final Point location, final int width) {
        Logger.log("AbstractIconViewInterceptor", "modifyLocationX width = " + width);
        if(location.x <= width) {
            location.x= width;
        } else if(location.x > screenWidth - width - target.getWidth()) {
            location.x= screenWidth - width - target.getWidth();
        }
    }

    /**
     * An overlapping view is made to end at r.left, so r.left 1900 and a view width of 100 give x
     * 1800; otherwise x is only kept at or above 0.
     */
    private void clampToNotchEdge(final Rect r, final View target, final Point location) {
        if(this.overlapsVertically(location, r, target) && location.x > r.left - target.getWidth()) {
            location.x = r.left - target.getWidth();
        } else if(location.x <= 0) {
            location.x= 0;
        }
    }

    private void computePosition(final View target, final int orientation, final NotchInfo notchInfo, final Point point, boolean anim
	)
	{
        Rect r = notchInfo.getRect();
        int screenWidth = ImageLoader.getScreenWidth(this.context.b());
        int screenHeight = ImageLoader.getScreenHeight(this.context.b());
		Logger.log("AbstractIconViewInterceptor", "ori = " + orientation);
		// Only the landscape and portrait orientations are adjusted; any other value leaves the point
		// unchanged while modifyLocation still returns true.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			this.placeHorizontally(screenWidth, screenHeight, r, target, point, anim);
        } else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.placeVertically(screenWidth, screenHeight, r, target, point, anim);
        }

    }

    /**
     * The checks are strict: for a notch spanning y 0 to 100 and a view 50 high, they overlap only
     * for y strictly between -50 and 100. IconView targets use their icon height instead of the
     * measured height.
     */
    private boolean overlapsVertically(Point location, Rect r, View target) {
        int height = target.getMeasuredHeight();
        if(target instanceof IconView) {
            height = ((IconView)target).getIconHeight();
        }

        return location.y > r.top - height && location.y < r.bottom;
    }

    /**
     * The notch height is taken off the bottom of bounds. With snapping, only a view overlapping
     * the notch horizontally is pushed down past the notch height; others are just kept above the
     * bottom edge.
     */
    private void placeVertically(final int screenWidth, final int screenHeight, final Rect r, final View target, final Point location, boolean anim
	)
	{
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = screenWidth;
        int height = r.bottom - r.top;
        bounds.bottom = screenHeight - height;
        if(this.isEdgeSnapEnabled() && !anim) {
            if(this.overlapsHorizontally(location, r, target)) {
                this.clampToScreenHeight(screenHeight, target, location, height);
            } else if(location.y > screenHeight - target.getHeight()) {
                location.y = screenHeight - target.getHeight();
            }
        } else {
            this.clampToScreenHeight(screenHeight, target, location, height);
        }

    }

    /**
     * With a notch height of 90, y 40 becomes 90, and a y beyond the screen height minus the view
     * height is pulled back to that limit.
     */
    private void clampToScreenHeight(final int screenHeight, final View target, final Point location, final int height) {
        if(location.y <= height) {
            location.y= height;
        } else if(location.y > screenHeight - target.getHeight()) {
            location.y= screenHeight - target.getHeight();
        }

    }

    private boolean overlapsHorizontally(Point location, Rect r, View target) {
        int width = target.getMeasuredWidth();
        if(target instanceof IconView) {
            width = ((IconView)target).getIconWidth();
        }

        return location.x > r.left - width && location.x < r.right;
    }

    protected abstract NotchController getNotchController();

    @Override
    public Rect getBounds() {
        return bounds;
    }

    /**
     * Returns false when the controller is null, the notch info is unavailable, or the view or
     * point is null, and logs a reason in every case except the unavailable one; otherwise it
     * adjusts the point and returns true.
     */
    @Override
    public boolean modifyLocation(final View target, final Point p, boolean anim)
	{
        NotchInfo notchInfo;
        NotchController notchController = this.getNotchController();
        String reason = null;
        if (notchController == null)
		{
            reason = "iNotch null";
        } else {
            notchInfo = notchController.getNotchInfo(this.context.b());
            if (!notchInfo.isAvailable())
			{
                return false;
            }
            if (target == null)
			{
                reason = "target null";
            } else if (p == null)
			{
                reason = "location null";
            } else
			{
                this.computePosition(target, DisplayUtils.getRotation(this.context.b()), notchInfo, p, anim);
                return true;
            }
        }
        Logger.log("AbstractIconViewInterceptor", reason);
        return false;
    }


    /**
     * Off here, so only the plain clamps run unless a subclass overrides this.
     */
    protected boolean isEdgeSnapEnabled() {
        return false;
    }
}
