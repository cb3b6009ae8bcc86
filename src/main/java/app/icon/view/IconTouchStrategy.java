/*
 * Contract between the icon view and its touch logic. The view forwards events and window params,
 * and DragListener receives tap, drag and drop positions with the detected edge.
 */
package app.icon.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public interface IconTouchStrategy {
    void clampPosition(View windowView, Point p);

    void onTouchEvent(View windowView, MotionEvent event);

    void setLayoutParams(WindowManager.LayoutParams params);

    void setNotchSupported(boolean supported);

    interface DragListener {
        void onDragCancel();

        void onDragStart();

        void onDragEnd(int x, int y, int edge);

        void onDragMove(int x, int y);

        void onTap(View windowView);
    }

    void clampPositionIgnoreNotch(View windowView, Point p);

    Rect getBounds();
}
