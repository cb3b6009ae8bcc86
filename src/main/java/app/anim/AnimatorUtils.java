package app.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Animators for the floating icon.
 */
public final class AnimatorUtils {
    private AnimatorUtils() {
    }

    /** Animates the view's alpha from one value to another. */
    public static Animator ofAlpha(View target, float from, float to) {
        // Not started here; the caller starts it and sets its duration and listeners.
        return ObjectAnimator.ofFloat(target, View.ALPHA, from, to);
    }
}
