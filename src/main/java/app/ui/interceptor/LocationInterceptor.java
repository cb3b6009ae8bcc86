/*
 * Contract for adjusting a view's proposed location and exposing a bounds rectangle.
 */
package app.ui.interceptor;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public interface LocationInterceptor
{
	boolean modifyLocation(final View target, Point location, boolean rightAway);

	Rect getBounds();
}
