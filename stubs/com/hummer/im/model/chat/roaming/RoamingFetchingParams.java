// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im.model.chat.roaming;

import com.hummer.im.model.chat.Message;

/**
 * One page request of history: at most limit messages older than the anchor (the newest ones
 * when there is no anchor).
 */
public final class RoamingFetchingParams {
    private int limit = 20;
    private Message anchor;

    public RoamingFetchingParams setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public int getLimit() {
        return limit;
    }

    public RoamingFetchingParams setAnchor(Message anchor) {
        this.anchor = anchor;
        return this;
    }

    public Message getAnchor() {
        return anchor;
    }
}
