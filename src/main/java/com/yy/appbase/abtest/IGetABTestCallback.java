package com.yy.appbase.abtest;

import org.json.JSONObject;

/** The answer of an A/B test look-up: its value ({"action": the group}), or an error (not 0). */
public interface IGetABTestCallback {
    /**
     * json is null whenever error is not 0. ABTestManager sends -1 in that case.
     */
    void onCallback(JSONObject json, int error);
}
