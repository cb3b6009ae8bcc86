/*
 * Immutable value for one pending report: its own id, the impression id it belongs to, its content
 * and a numeric type, all set once in the constructor.
 */
package com.valdanor.model;

import java.util.UUID;

/**
 * A report kept until it is sent: a link (types 0, 1, 2, 4) or a render event body (type 3).
 */
public class ReportRecord {

    private final String id;
    private final String impId;
    private final String content;
    private final int type;

    public ReportRecord(String id, String impId, String content, int type) {
        this.id = id;
        this.impId = impId;
        this.content = content;
        this.type = type;
    }

    /**
     * Each call gets a fresh random UUID string as its id, so two records with the same content
     * still get distinct keys.
     */
    public static ReportRecord create(String impId, String content, int type) {
        return new ReportRecord(UUID.randomUUID().toString(), impId, content, type);
    }

    public String getId() {
        return id;
    }

    public String getImpId() {
        return impId;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }
}
