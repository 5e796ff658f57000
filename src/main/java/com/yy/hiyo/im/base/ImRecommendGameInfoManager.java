package com.yy.hiyo.im.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The games recommended in a chat, by the peer's uid, kept while the user is signed in. */
public class ImRecommendGameInfoManager {
    /**
     * A concurrent map, so it accepts no null key or value.
     */
    private static final Map<Long, String> sRecommendGames = new ConcurrentHashMap<>();

    public static void clearImTargetUidRecommendGameData() {
        sRecommendGames.clear();
    }
}
