package com.yy.appbase.unifyconfig;

import com.yy.appbase.unifyconfig.config.CommonConfig;
import com.yy.appbase.unifyconfig.config.GrowthBusinessConfig;
import com.yy.appbase.unifyconfig.config.IMContentConfig;
import com.yy.appbase.unifyconfig.config.ImCommonPushConfig;
import com.yy.appbase.unifyconfig.config.NoSocialGuideConfig;
import com.yy.appbase.unifyconfig.config.OnLineFriendsNumConfig;

/** The configs the server hands out, by name, each with the class its JSON is read into. */
public enum BssCode {
    /**
     * The common config (CommonConfig): switches shared by the app's pages.
     */
    COMMON_CONFIG(CommonConfig.class),
    /** The growth features' config (GrowthBusinessConfig). */
    GROWTH_BUSINESS(GrowthBusinessConfig.class),
    /** The IM's local push messages (ImCommonPushConfig). */
    IM_COMMON_PUSH(ImCommonPushConfig.class),
    /** The chat's guide for users new to each other (NoSocialGuideConfig). */
    NOSOCIAL_GUIDE_CONFIG(NoSocialGuideConfig.class),
    /** How many online friends the find-friends page wants before it stops inviting more (OnLineFriendsNumConfig). */
    ONLINE_FRIENDS_NUM(OnLineFriendsNumConfig.class),
    /** The texts sent along with a game invite, by language (IMContentConfig). */
    IM_INVITE_CONFIG(IMContentConfig.class);

    /**
     * The class that UnifyConfig.putConfigJson reads this code's JSON into. A value put directly
     * with putConfigData is not checked against it.
     */
    final Class<?> configClass;

    BssCode(Class<?> configClass) {
        this.configClass = configClass;
    }
}
