/*
 * Receives the result of a docking attempt: success with the edge and view, or failure.
 */
package app.icon.view;

public interface IconDockListener {
	/**
	 * 回调通知吸边
	 */
	void onDock(int edge, IconView iconView);
	/**
	 * 吸边失败
	 */
	void onDockFailed();
}
