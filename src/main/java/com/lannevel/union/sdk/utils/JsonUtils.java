package com.lannevel.union.sdk.utils;

import android.os.Bundle;

import org.json.JSONObject;

/** Bundle to JSON text. */
public class JsonUtils {

    /** The Bundle's entries as a JSON object's text; "{}" for null. */
    public static String getJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    // A value wrap can't convert gives null, which leaves the key out. A failing
                    // key is skipped, not the whole bundle.
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (Exception ignored) {
                }
            }
        }
        return json.toString();
    }
}
