/*
 * Receives icon touch-down, hide-request and hidden notifications, the last one with its edge.
 */
package app.icon.view;

import android.view.View;

public interface IconListener {
	void onTouchDown(View view);
	void onIconHidden(int edge, IconView iconView);
	void onHideRequested();
}
