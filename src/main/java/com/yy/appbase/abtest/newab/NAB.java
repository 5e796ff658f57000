package com.yy.appbase.abtest.newab;

/**
 * The group of an A/B test the user is in.
 */
public final class NAB {
    /**
     * The constructor is private, so these are the only two instances and groups can be compared
     * with ==.
     */
    public static final NAB A = new NAB("A");
    public static final NAB B = new NAB("B");

    private final String name;

    private NAB(String name) {
        this.name = name;
    }

    /** The group called name ("A" or "B"), or null for any other name. */
    public static NAB of(String name) {
        // equalsIgnoreCase(null) is false, so of(null) returns null rather than throwing.
        if (A.name.equalsIgnoreCase(name)) {
            return A;
        }
        if (B.name.equalsIgnoreCase(name)) {
            return B;
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
