package com.yy.hiyo.dyres.inner;

/**
 * A dynamic resource: art the app fetches after install instead of shipping it. This build keeps
 * each one under its name in the app's dyres folder.
 */
public class DResource {
    private final String name;

    public DResource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Where the resource lies once fetched. */
    public String getPath() {
        return "dyres/" + name;
    }
}
