package com.yy.appbase.unifyconfig.config;

import java.util.ArrayList;
import java.util.List;

/** The IM's local push messages (BssCode.IM_COMMON_PUSH): each one and who gets it. */
public class ImCommonPushConfig {
    /**
     * Built here, so the getter never returns null, even for a config with no messages.
     */
    private final List<ImCommonPushContent> commonPushContentList = new ArrayList<>();

    public List<ImCommonPushContent> getCommonPushContentList() {
        return commonPushContentList;
    }

    /** One local push message and the conditions to send it. */
    public static class ImCommonPushContent {
        public long id;
        public String title;
        public String text;
        public String imageUrl;
        public String jumpUrl;
        /** A link with a %s, filled with one of placeHolders picked at random. */
        public String jumpUrlWithPlaceHolder;
        /**
         * The values that fill the %s of jumpUrlWithPlaceHolder. The list starts empty.
         */
        public List<String> placeHolders = new ArrayList<>();
        /** Whether it also shows as a toast. */
        public boolean notify;
        /** The A/B test (its key and the action) the user must be in. */
        public String mABKey;
        public String mABValue;
        /**
         * Who gets the message. The list starts empty.
         */
        public List<ImCommonPushCondition> mConditionList = new ArrayList<>();
    }

    /** Who gets a message: the day after registering (0 any), today's app opens (0 any), an age range. */
    public static class ImCommonPushCondition {
        public int registerDay;
        public int openAppCount;
        /**
         * The age range. It is never set here, so it may be null.
         */
        public int[] ageRange;
    }
}
