/*
 * Lifecycle callbacks keep a weak reference to the last created or resumed activity and clear it
 * when that activity is destroyed. Creating an activity also hooks the keyboard counter to it.
 * register must run with the Application before the callbacks track anything.
 */
package com.lannevel.union.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** Keeps the app's current (last created or resumed, not yet destroyed) activity. */
public class UnionActivityUtils implements Application.ActivityLifecycleCallbacks {
    private static final UnionActivityUtils INSTANCE = new UnionActivityUtils();
    /**
     * A weak reference, so a finished activity can still be garbage-collected; get() then returns
     * null.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);
    private Application registered;

    public static UnionActivityUtils getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Application application) {
        // Registering the same Application again does nothing, so callbacks never fire twice; a
        // different Application takes over the registration from the old one.
        if (registered != application) {
            if (registered != null) {
                registered.unregisterActivityLifecycleCallbacks(this);
            }
            application.registerActivityLifecycleCallbacks(this);
            registered = application;
        }
    }

    public void setCurrentActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }

    /** The current activity, or null. */
    public Activity getCurrentActivity() {
        return current.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setCurrentActivity(activity);
        // Each created activity gets its own layout listener, and the per-activity keyboard count
        // starts over.
        SoftKeyboardUtil.getInstance().attach(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity clears the reference; destroying an older activity leaves the
        // current one in place.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
