package com.yy.appbase.unifyconfig;

/** The configs the server hands out, by name. */
public enum BssCode {
    COMMON_CONFIG,
    /** The growth features' config (GrowthBusinessConfig). */
    GROWTH_BUSINESS,
    /** The IM's local push messages (ImCommonPushConfig). */
    IM_COMMON_PUSH,
    /** The chat's guide for users new to each other (NoSocialGuideConfig). */
    NOSOCIAL_GUIDE_CONFIG,
    /** The texts sent along with a game invite, by language (IMContentConfig). */
    IM_INVITE_CONFIG
}
