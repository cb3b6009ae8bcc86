package com.lannevel.adx.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.adx.sdk.utils.DeviceInfo;
import com.lannevel.union.sdk.receiver.InstalledReceiver;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mediation's entry: the host starts it once with its Context and the ad configuration JSON.
 * The configuration's optional top-level "report_url" is where ReportHandler sends events.
 */
public class AdTool {
    /**
     * Volatile, so getAdTool on other threads sees the instance the latest init set.
     */
    private static volatile AdTool adTool;
    /**
     * Only read and written inside the synchronized init.
     */
    private static Context receiverContext;

    private final Context context;
    private final AdxManager adxManager;

    private AdTool(Context context, AdxManager adxManager) {
        this.context = context;
        this.adxManager = adxManager;
    }

    /** Starts the mediation; an Activity passed here becomes the current activity. */
    public static synchronized AdTool init(Context context, String configJson) throws JSONException {
        // The application context is kept so that the tool holds no activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Built first: malformed JSON throws here, and an earlier instance stays current.
        AdTool tool = new AdTool(app, new AdxManager(configJson));
        JSONObject root = new JSONObject(configJson);
        // Without report_url, the previously set address stays.
        if (root.has("report_url")) {
            ReportHandler.setServerUrl(root.optString("report_url"));
        }
        if (app instanceof Application) {
            UnionActivityUtils.getInstance().register((Application) app);
        }
        if (context instanceof Activity) {
            UnionActivityUtils.getInstance().setCurrentActivity((Activity) context);
            SoftKeyboardUtil.getInstance().attach((Activity) context);
        }
        // Registers the receiver once per application context across repeated init calls.
        if (receiverContext != app) {
            InstalledReceiver.register(app);
            receiverContext = app;
        }
        DeviceInfo.init(app);
        adTool = tool;
        return tool;
    }

    /** The started instance, or null before {@link #init}. */
    public static AdTool getAdTool() {
        return adTool;
    }

    public Context getContext() {
        return context;
    }

    public AdxManager getAdxManager() {
        return adxManager;
    }
}
