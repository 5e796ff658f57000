package com.yy.appbase.appsflyer;

import com.yy.base.logger.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports events to AppsFlyer. No AppsFlyer SDK is linked here, so the events are logged and kept,
 * in the order reported, as the SDK's queue would hold them.
 */
public enum AppsFlyerHelper {
    INSTANCE;

    private static final String TAG = "AppsFlyerHelper";
    private final List<AppsFlyerEvent> mReported = new ArrayList<>();

    /**
     * A null event is dropped without logging. The lock keeps one order for concurrent reports.
     */
    public synchronized void reportEvent(AppsFlyerEvent event) {
        if (event == null) {
            return;
        }
        MLog.info(TAG, "reportEvent %s", event.getEventId());
        mReported.add(event);
    }

    /** The events reported so far. */
    public synchronized List<AppsFlyerEvent> getReportedEvents() {
        // This returns a copy, so callers can iterate it while other threads keep reporting.
        return new ArrayList<>(mReported);
    }
}
