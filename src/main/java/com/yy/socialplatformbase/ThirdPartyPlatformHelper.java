package com.yy.socialplatformbase;

import java.util.HashMap;
import java.util.Map;

/** The platforms the app can sign in with, by type (5 Facebook, 7 Zalo), as the app registers them. */
public class ThirdPartyPlatformHelper {
    public static final int FACEBOOK = 5;
    public static final int ZALO = 7;
    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static final ThirdPartyPlatformHelper sInstance = new ThirdPartyPlatformHelper();
    private final Map<Integer, AbsPlatformAdapter> mPlatforms = new HashMap<>();

    public static ThirdPartyPlatformHelper getInstance() {
        return sInstance;
    }

    /**
     * A second register of the same type replaces the earlier adapter.
     */
    public synchronized void register(int type, AbsPlatformAdapter platform) {
        mPlatforms.put(type, platform);
    }

    /** The platform of type, or null when the app has none. */
    public synchronized AbsPlatformAdapter getPlatform(int type) {
        return mPlatforms.get(type);
    }
}
