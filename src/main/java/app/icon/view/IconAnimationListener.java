/*
 * Callback pair for the start and the end of an icon animation.
 */
package app.icon.view;

public interface IconAnimationListener {
	void onAnimationEnd();
	void onAnimationStart();
}
