package com.yy.appbase.unifyconfig;

/**
 * The configs the server hands out, by code. This build's backend hands out none, so every config
 * reads as null and its readers keep their defaults.
 */
public class UnifyConfig {
    /** For callers that reach the configs through an instance. */
    public static final UnifyConfig INSTANCE = new UnifyConfig();

    public static Object getConfigData(BssCode code) {
        return null;
    }
}
