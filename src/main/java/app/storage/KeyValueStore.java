package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.d;

/**
 * Key/value settings kept across restarts, in the host app's SharedPreferences.
 */
public final class KeyValueStore {
    static final String FILE = "ysdk_key_value_store";

    private KeyValueStore() {
    }

    private static SharedPreferences prefs() {
        // MODE_PRIVATE keeps the file to this app.
        return d.k().e().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Stores an Integer or a String. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Any value that is not an Integer is cast to String, and other types throw
            // ClassCastException.
            editor.putString(key, (String) value);
        }
        // apply writes to disk in the background, and reads see the new value at once.
        editor.apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /** The stored value with its type, or null. */
    public static Object get(String key) {
        return prefs().getAll().get(key);
    }
}
