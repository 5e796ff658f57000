package com.yy.appbase.unifyconfig.config;

import java.util.ArrayList;
import java.util.List;

/** The growth features' config (BssCode.GROWTH_BUSINESS). */
public class GrowthBusinessConfig {
    /**
     * Built here, so a new config never has a null data or a null whoHasSeenMe.
     */
    public final Data data = new Data();

    public static class Data {
        public final WhoHasSeenMe whoHasSeenMe = new WhoHasSeenMe();
    }

    /** The who-has-seen-me row. */
    public static class WhoHasSeenMe {
        /** True hides the row for everyone. */
        public boolean hideEntrance;
        /** The uids that never get the row. */
        public List<Long> blacklist = new ArrayList<>();
        /** After this many opens in a day the row's new visits stop counting as unread. */
        public Integer unreadIgnoreThreshold;
    }
}
