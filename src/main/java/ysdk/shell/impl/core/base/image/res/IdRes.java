/*
 * Each getter calls getIdentifier with a resource type and the package name of the context that
 * d.k().m() returns. getId and getViewId both use the "id" type, so they give the same result.
 */
package ysdk.shell.impl.core.base.image.res;

import android.content.Context;

import com.tencent.ysdk.shell.framework.d;

/**
 * Resource ids looked up by name in the package of the host's context.
 */
public final class IdRes {
    private IdRes() {
    }

    public static int getId(String name) {
        return lookup(name, "id");
    }

    public static int getViewId(String name) {
        return lookup(name, "id");
    }

    public static int getLayoutId(String name) {
        return lookup(name, "layout");
    }

    public static int getDrawableId(String name) {
        return lookup(name, "drawable");
    }

    private static int lookup(String name, String type) {
        Context context = d.k().m();
        // getIdentifier returns 0 when no resource with that name and type exists, so callers must
        // check for 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
