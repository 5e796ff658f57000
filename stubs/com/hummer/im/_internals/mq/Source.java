// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im._internals.mq;

import androidx.annotation.NonNull;

import com.hummer.im.service.MQService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message source for MQService: a private one (a named queue of the user's own) or a shared one
 * (a queue by id, such as a channel's). Two sources are equal when they name the same queue,
 * whatever their fetch strategy.
 */
public final class Source {

    /** The kind of a source. */
    public abstract static class Mode {
        final MQService.FetchStrategy strategy;

        Mode(MQService.FetchStrategy strategy) {
            this.strategy = strategy == null ? MQService.FetchStrategy.Continuously : strategy;
        }

        abstract String key();

        abstract JSONObject toJson() throws JSONException;
    }

    public static final class Private extends Mode {
        private final String name;

        public Private(String name) {
            this(name, MQService.FetchStrategy.Continuously);
        }

        public Private(String name, MQService.FetchStrategy strategy) {
            super(strategy);
            this.name = name == null ? "" : name;
        }

        @Override
        String key() {
            return "private:" + name;
        }

        @Override
        JSONObject toJson() throws JSONException {
            return new JSONObject().put("kind", "private").put("name", name);
        }

        @NonNull
        @Override
        public String toString() {
            return "Private{" + name + "}";
        }
    }

    public static final class Shared extends Mode {
        private final long id;
        private final String name;
        private final String region;

        public Shared(long id, String name, String region) {
            this(id, name, region, MQService.FetchStrategy.Continuously);
        }

        public Shared(long id, String name, String region, MQService.FetchStrategy strategy) {
            super(strategy);
            this.id = id;
            this.name = name == null ? "" : name;
            this.region = region == null ? "" : region;
        }

        @Override
        String key() {
            return "shared:" + id;
        }

        @Override
        JSONObject toJson() throws JSONException {
            return new JSONObject().put("kind", "shared").put("id", id).put("name", name).put("region", region);
        }

        @NonNull
        @Override
        public String toString() {
            return "Shared{id=" + id + ", name=" + name + ", region=" + region + "}";
        }
    }

    private final Mode mode;

    public Source(Mode mode) {
        if (mode == null) {
            throw new IllegalArgumentException("a source needs a mode");
        }
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    String key() {
        return mode.key();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Source && ((Source) o).key().equals(key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "Source{" + mode + ", " + mode.strategy + "}";
    }
}
