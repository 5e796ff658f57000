/*
 * Builds a statistics event through chained calls (obtain, eventId, put), which HiidoStatis logs
 * through toString.
 */
package com.yy.yylite.commonbase.hiido;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One statistics event: its id and its key/value fields.
 */
public class HiidoEvent {
    private String eventId;
    /**
     * Insertion order is kept for toString; a repeated key replaces its value without moving.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();

    public static HiidoEvent obtain() {
        return new HiidoEvent();
    }

    public HiidoEvent eventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public HiidoEvent put(String key, String value) {
        fields.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "HiidoEvent{" + eventId + " " + fields + "}";
    }
}
