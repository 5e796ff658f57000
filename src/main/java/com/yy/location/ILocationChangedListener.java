package com.yy.location;

/** Hears of new position fixes. */
public interface ILocationChangedListener {
    /**
     * Called when no fix can be had, for example -1 without the location permission.
     */
    void onLocationFailed(int errorCode, String errorMsg);

    /** @param isFirst whether this is the first fix since the listener was added */
    void onLocationChanged(LocationInfo locationInfo, boolean isFirst);
}
