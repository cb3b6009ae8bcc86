/*
 * Contract for adding an icon with or without a label, removing it and asking whether it shows,
 * with lifecycle and edge changes reported through BubbleListener.
 */
package app.icon.view;

public interface IconStateController {
	interface BubbleListener {
		void onEdgeChanged(int edge);
		void onReady();
		void onIconShown();
		void onIconDismissed();
		void onCloseRequested();
		void onNoMoreTipsRequested();
	}
	void addIcon(IconView iconView);

	void addIconWithLabel(IconView iconView, String text);

	boolean isShowing();

	void removeIcon(IconView iconView);

	void setStateCallback(BubbleListener bubbleListener);
}
