// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im.model.id;

/**
 * Whom a message is from or to: a user, or an app-defined session (a channel).
 */
public abstract class Identity {
    final long id;

    Identity(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
