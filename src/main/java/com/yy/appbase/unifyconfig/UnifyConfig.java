package com.yy.appbase.unifyconfig;

import com.yy.base.utils.json.JsonParser;

import java.util.EnumMap;
import java.util.Map;

/**
 * The configs the server hands out, by code. This build's backend hands out none, so a config
 * reads as null (its readers keep their defaults) unless a run (the start's seed "config" lines)
 * or a test has put one.
 */
public class UnifyConfig {
    /** For callers that reach the configs through an instance. */
    public static final UnifyConfig INSTANCE = new UnifyConfig();

    /**
     * Every read and write goes through the static synchronized methods below, so the class lock
     * guards this map.
     */
    private static final Map<BssCode, Object> sConfigs = new EnumMap<>(BssCode.class);

    /**
     * Null when nothing was put for code, or when it was cleared.
     */
    public static synchronized Object getConfigData(BssCode code) {
        return sConfigs.get(code);
    }

    /** Sets (or, with null, clears) the config of code, as the server would hand it out. */
    public static synchronized void putConfigData(BssCode code, Object config) {
        if (config == null) {
            sConfigs.remove(code);
        } else {
            sConfigs.put(code, config);
        }
    }

    /** Sets the config of code from the JSON the server hands out, read into the code's class. */
    public static void putConfigJson(BssCode code, String json) {
        // The parse runs outside the lock, and only the store is locked. A null parse result
        // clears the code's config.
        putConfigData(code, JsonParser.parseJsonObject(json, code.configClass));
    }
}
