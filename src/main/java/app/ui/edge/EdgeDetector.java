package app.ui.edge;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * The screen edge a dropped icon is nearest to: 0 left, 1 right, 2 top, 3 bottom (the icon's badge
 * then sits on the side away from it).
 */
public final class EdgeDetector {
    private EdgeDetector() {
    }

    /**
     * (x, y) is the icon window's top-left corner; the edges are those of bounds, or of the screen
     * when bounds is empty. On a tie the sides win over top and bottom.
     */
    public static int detectEdge(View windowView, int x, int y, Rect bounds) {
        Rect area = bounds;
        if (area == null || area.isEmpty()) {
            DisplayMetrics dm = windowView.getResources().getDisplayMetrics();
            area = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
        }
        // The gap from each side of the icon to that edge. A negative gap means the icon sticks
        // out past it.
        int[] distance = {
                x - area.left,
                area.right - (x + windowView.getMeasuredWidth()),
                y - area.top,
                area.bottom - (y + windowView.getMeasuredHeight())
        };
        // The strict < keeps the lower index on a tie. For example, on a 1080x1920 screen a
        // 100x100 icon at (20, 500) has gaps 20, 960, 500 and 1320, which gives 0, the left edge.
        int edge = 0;
        for (int i = 1; i < distance.length; i++) {
            if (distance[i] < distance[edge]) {
                edge = i;
            }
        }
        return edge;
    }
}
