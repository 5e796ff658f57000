// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im.model.chat.roaming;

import com.hummer.im.model.chat.Message;

import java.util.List;

/**
 * One page of history, oldest first. hasMore: older messages remain in the same store;
 * nextFromColdData: the older ones are in cold storage and need a fetch with fromColdData.
 */
public final class RoamingFetchingResult {
    private final List<Message> messages;
    private final boolean hasMore;
    private final boolean nextFromColdData;

    public RoamingFetchingResult(List<Message> messages, boolean hasMore, boolean nextFromColdData) {
        this.messages = messages;
        this.hasMore = hasMore;
        this.nextFromColdData = nextFromColdData;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public boolean getNextFromColdData() {
        return nextFromColdData;
    }
}
