/*
 * Single hook for reporting that the network is unavailable.
 */
package com.yy.im.findfriend;

public interface ErrorCallback {
    void onNetworkUnavailable();
}
