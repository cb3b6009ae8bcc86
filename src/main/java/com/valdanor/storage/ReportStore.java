package com.valdanor.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdanor.model.ReportRecord;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reports not yet sent, kept in a SharedPreferences file (one JSON entry per record id) so they
 * survive a restart. save() is written before it returns; delete() of a missing id does nothing.
 */
public class ReportStore {

    private static final String PREFS_NAME = "valdanor_report_store";

    private static ReportStore instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private ReportStore(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One store per application context.
     */
    public static synchronized ReportStore getInstance(Context context) {
        // Only the application context is held, so the singleton keeps no activity alive.
        Context appContext = context.getApplicationContext();
        // Rebuilt only when the application context differs, so repeated calls share one instance.
        if (instance == null || instance.appContext != appContext) {
            instance = new ReportStore(appContext);
        }
        return instance;
    }

    public synchronized void save(ReportRecord record) {
        try {
            JSONObject json = new JSONObject();
            json.put("imp_id", record.getImpId());
            json.put("content", record.getContent());
            json.put("type", record.getType());
            prefs.edit().putString(record.getId(), json.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void delete(String id) {
        prefs.edit().remove(id).commit();
    }

    /**
     * A copy: records may be deleted while the caller walks it.
     */
    public synchronized List<ReportRecord> getAll() {
        List<ReportRecord> records = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                // Every entry in the file is parsed. One that is not valid JSON, or lacks content
                // or type, is skipped but stays in the file.
                JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
                // imp_id is optional and reads as "" when missing; content and type are required.
                records.add(new ReportRecord(entry.getKey(), json.optString("imp_id"),
                        json.getString("content"), json.getInt("type")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return records;
    }

    public synchronized void clear() {
        // Drops every unsent report at once.
        prefs.edit().clear().commit();
    }
}
