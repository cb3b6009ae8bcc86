/*
 * Appends one string per strategy callback to calls, so tests compare the exact order and values
 * with one list; an end line shows the drop position and its edge.
 */
package app.icon.view;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Records what a touch strategy reports, one line per callback. */
class RecordingDragListener implements IconTouchStrategy.DragListener {
    final List<String> calls = new ArrayList<>();

    @Override
    public void onDragCancel() {
        calls.add("cancel");
    }

    @Override
    public void onDragStart() {
        calls.add("start");
    }

    @Override
    public void onDragEnd(int x, int y, int edge) {
        calls.add("end " + x + "," + y + " edge " + edge);
    }

    @Override
    public void onDragMove(int x, int y) {
        calls.add("move " + x + "," + y);
    }

    @Override
    public void onTap(View windowView) {
        calls.add("tap");
    }
}
