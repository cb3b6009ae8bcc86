/*
 * Contract a floating icon offers its controller: edge and badge state, the icon bitmap, fade,
 * dock and hide timing, listeners, size, the underlying View and its touch strategy.
 */
package app.icon.view;

import android.graphics.Bitmap;
import android.view.View;

public interface IconView {
	void setEdge(int edge);
	int getEdge();
	void hideNow();
	void cancelRotation();
	void stopFade();
	void setListener(IconListener l);
	void setDockListener(IconDockListener l);
	void setIcon(Bitmap bitmap);
	void setEdgeRedVisible(boolean edgeRedVisible);
	void scheduleHide(boolean fadeOut, IconView iconView);
	void dockSoon();
	int getBadgeCount();
	void fadeIn();
	void enter();
	void fadeOutNow();
	int getIconWidth();
	View asView();
	IconTouchStrategy getTouchStrategy();
	int getIconHeight();
	View getIconImage();
}
