/*
 * Receives network-check outcomes per network: result code, upload data, and on/off toggles.
 */
package com.yy.im.listener;

import com.yy.appbase.service.model.NetCheckUpload;

public interface NetCheckListener {
    void onNetCheckResult(int network, int result);
    void onNetCheckUpload(int network, NetCheckUpload upload);
    void onNetCheckToggle(int network, boolean open);
}
