// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im.service;

import com.hummer.im._internals.mq.Source;

/**
 * The message queues the open user receives from besides its own inbox: private sources (the
 * user's own named queues) and shared ones (a queue many users subscribe to, such as a channel).
 * Their messages reach the ChatService listeners.
 */
public interface MQService {

    /** Where a source's delivery starts when it is added. */
    enum FetchStrategy {
        /** From where this device last stopped (from the start the first time). */
        Continuously,
        /** Nothing already queued: only messages from now on. */
        SkipFetched,
        /** Nothing sent before the source was added. */
        IgnoreBefore,
    }

    /** Adds a source; it stays until removed, and is registered again on every open. */
    void addSource(Source source);

    void removeSource(Source source);
}
