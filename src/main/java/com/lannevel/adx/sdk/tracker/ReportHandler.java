/*
 * Turns each event into one JSON text, logs it, and, when a server address is set, hands it to one
 * daemon thread that POSTs it. The address is read once per event, so setServerUrl affects only
 * events reported after it, and an event already queued still goes to the address current when
 * onEvent ran. Because a single thread sends, requests leave one at a time in the order onEvent
 * queued them. A failed send is logged and the event is dropped; nothing retries it.
 */
package com.lannevel.adx.sdk.tracker;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The event sink: each event is POSTed, in order, as JSON {"event": name, "time": ms, "params": {..}}
 * to the report server. The server address is a setting (the configuration's "report_url" or
 * {@link #setServerUrl}); with none set, events are only logged.
 */
public class ReportHandler {
    private static final String TAG = "UAD_REPORT";
    /**
     * Volatile, so an address set on one thread is seen by onEvent on any other thread without
     * locking.
     */
    private static volatile String serverUrl;
    /**
     * A daemon thread, so pending sends never keep the process alive; the single-thread executor
     * queues every event behind the one being sent.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "UnionReport");
        t.setDaemon(true);
        return t;
    });

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void onEvent(String eventName, Map<String, String> params) {
        final String body;
        try {
            JSONObject fields = new JSONObject();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // A null value becomes JSON null, so the key stays in params instead of being
                    // left out.
                    fields.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
                }
            }
            body = new JSONObject().put("event", eventName).put("time", System.currentTimeMillis())
                    .put("params", fields).toString();
        } catch (JSONException e) {
            BLogger.e(TAG, eventName + " not sent: " + e);
            return;
        }
        BLogger.d(TAG, body);
        // Copied once into a local, so the emptiness check and the queued send use the same
        // address even if setServerUrl changes it in between.
        final String url = serverUrl;
        if (url == null || url.isEmpty()) {
            return;
        }
        SENDER.execute(() -> post(url, eventName, body));
    }

    private static void post(String url, String eventName, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second limits bound how long one stuck send can hold back every event queued
            // after it.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the status is what waits for the server's answer; any status but 200, even
            // another success such as 204, is logged as an error.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                BLogger.e(TAG, eventName + " answered " + code);
            }
        } catch (Exception e) {
            BLogger.e(TAG, eventName + " not sent: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
