package com.yy.appbase.service;

import com.yy.base.logger.MLog;

/**
 * The social module, plainly: the official account's messages come through the IM module's own
 * pull, so asking for them is only logged.
 */
public class SocialMediaService implements ISocialMediaService {
    /**
     * Nothing is sent: this only writes the log line.
     */
    @Override
    public void sendOfficialIM() {
        MLog.info("SocialMediaService", "sendOfficialIM");
    }
}
