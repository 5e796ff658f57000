package com.yy.appbase.abtest;

import com.yy.base.utils.SettingFlags;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The A/B tests by key: the group the server's config put the user in (kept under "ab_" + key,
 * as NewABDefine reads them), group A when it named none.
 */
public class ABTestManager {
    private static final ABTestManager sInstance = new ABTestManager();

    public static ABTestManager getInstance() {
        return sInstance;
    }

    /** Answers callback with {"action": the user's group of the test key}. */
    public void getABTestValueByKey(String key, IGetABTestCallback callback) {
        // This answers synchronously on the caller's thread. Error 0 means success; -1 means the
        // JSON could not be built, and then json is null.
        try {
            // "action" is the stored string as is, so an unknown group such as "C" passes through.
            // NewABDefine maps such a group to A.
            JSONObject json = new JSONObject().put("action", SettingFlags.getStringValue("ab_" + key, "A"));
            callback.onCallback(json, 0);
        } catch (JSONException e) {
            callback.onCallback(null, -1);
        }
    }
}
