// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im.model.id;

import androidx.annotation.NonNull;

/**
 * A session the app defines, such as a channel: its name, a numeric id (the app uses the CRC32
 * of the name) and the region it lives in. Sessions are equal when their ids are.
 */
public final class AppSession extends Identity {
    private final String name;
    private final String region;

    public AppSession(String name, long id, String region) {
        super(id);
        this.name = name == null ? "" : name;
        this.region = region == null ? "" : region;
    }

    public String getName() {
        return name;
    }

    public String getRegion() {
        return region;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppSession && ((AppSession) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id) * 31 + 7;
    }

    @NonNull
    @Override
    public String toString() {
        return "AppSession{name=" + name + ", id=" + id + ", region=" + region + "}";
    }
}
