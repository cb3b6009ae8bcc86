/*
 * The report overloads fill in a ReportEvent, and its toForm method builds a URL-encoded body.
 * report(ev) logs that body and reads the static report address once. When the address is set, it
 * posts the body from a TaskExecutor worker. A new address affects only reports made after it is
 * set. Failures in post are logged and never reach the caller.
 */
package ysdk.shell.impl.core.module.icon.floating;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import app.sdk.proxy.core.util.log.Logger;
import ysdk.shell.impl.core.base.text.StringUtils;
import ysdk.shell.impl.core.base.text.UrlUtils;
import ysdk.shell.impl.core.base.thread.TaskExecutor;
import ysdk.shell.impl.core.module.report.ReportAction;
import ysdk.shell.impl.core.module.report.ReportModule;

/**
 * Reports of the floating window. Each event is logged and, when a report address is set, POSTed
 * there as a form ("event=..&type=..&actionName=..&module=..&action=..&page=..&position=..&traceId=..",
 * then the event's own parameters) on a worker thread.
 */
public class ReportManager {
    private static final String TAG = "YSDK ReportManager";
    private static final int TIMEOUT_MS = 10000;

    /**
     * Volatile, so an address set on one thread is seen by reports made on any other thread.
     */
    private static volatile String reportUrl;

    /** One report: its name, type, action name and parameters, and where in the UI it happened. */
    public static class ReportEvent {
        private String event;
        /**
         * A primitive field, so it is always written into the form, as "type=0" when it was never
         * set.
         */
        private int type;
        private String actionName;
        private Map<String, String> params;
        private ReportModule module;
        private String position;
        private String traceId;
        private ReportAction action;
        private String page;

        public void setEvent(String event) {
            this.event = event;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setActionName(String actionName) {
            this.actionName = actionName;
        }

        /** The map is kept, not copied: entries put later still go out with the report. */
        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        public void setModule(ReportModule module) {
            this.module = module;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public void setTraceId(String traceId) {
            this.traceId = traceId;
        }

        public void setAction(ReportAction action) {
            this.action = action;
        }

        public void setPage(String page) {
            this.page = page;
        }

        /** The form body; fields left unset stay out. */
        String toForm() {
            StringBuilder sb = new StringBuilder();
            // The fixed fields come first, in this order, followed by the params in the map's
            // iteration order. A param whose key matches a fixed field is sent twice.
            add(sb, "event", event);
            add(sb, "type", String.valueOf(type));
            add(sb, "actionName", actionName);
            add(sb, "module", module == null ? null : module.name());
            add(sb, "action", action == null ? null : action.name());
            add(sb, "page", page);
            add(sb, "position", position);
            add(sb, "traceId", traceId);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    add(sb, e.getKey(), e.getValue());
                }
            }
            return sb.toString();
        }

        private static void add(StringBuilder sb, String key, String value) {
            // Null values are skipped entirely, but an empty string still produces "key=" in the
            // body.
            if (value == null) {
                return;
            }
            // The separator goes before every pair except the first, so the body never starts or
            // ends with "&".
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values are URL-encoded as UTF-8. For example, "a b&c" is sent as "a+b%26c".
            sb.append(UrlUtils.encode(key)).append('=').append(UrlUtils.encode(value));
        }
    }

    /** The report server's address; while it is unset, reports are only logged. */
    public static void setReportUrl(String url) {
        reportUrl = url;
    }

    public static void report(String event, int type, String actionName, Map<String, String> params) {
        // With no action or page, those two fields are left out of the body.
        report(event, type, actionName, params, null, null);
    }

    public static void report(String event, int type, String actionName, Map<String, String> params,
            ReportAction action, String page) {
        ReportEvent ev = new ReportEvent();
        ev.setEvent(event);
        ev.setType(type);
        ev.setActionName(actionName);
        ev.setParams(params);
        ev.setAction(action);
        ev.setPage(page);
        report(ev);
    }

    public static void report(ReportEvent ev) {
        // The body is built at once on the caller's thread, so changes to the params map after
        // this call do not alter this report.
        final String body = ev.toForm();
        Logger.i(TAG, body);
        // Reading the field once means the check and the post use the same address even if it
        // changes in between.
        final String url = reportUrl;
        if (StringUtils.isEmpty(url)) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                post(url, body);
            }
        });
    }

    private static void post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // try-with-resources closes the stream before getResponseCode, which completes the
            // request and waits for the server's answer.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            // Only 200 counts as success here; any other status is logged.
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.w("report failed: HTTP " + code);
            }
        } catch (IOException e) {
            Logger.e(TAG, "report failed: " + e);
        } finally {
            // Disconnects whenever a connection object was created, whether the post succeeded or
            // failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
