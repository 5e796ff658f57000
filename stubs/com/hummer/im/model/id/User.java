// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im.model.id;

import androidx.annotation.NonNull;

/**
 * A user, by uid. Two User objects with the same uid are equal, but the SDK's current user
 * (HMR.getMe()) is one object per open, so callers compare it by reference to spot a change.
 */
public final class User extends Identity {
    public User(long id) {
        super(id);
    }

    /** A user without an account (uid 0 or less). */
    public boolean isAnonymous() {
        return id <= 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof User && ((User) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @NonNull
    @Override
    public String toString() {
        return "User{" + id + "}";
    }
}
