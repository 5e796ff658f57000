package com.yy.base.event.kvo;

/**
 * One change of a watched field: its source, its name, and the values before and after.
 */
public class KvoEventIntent {
    private final KvoSource source;
    private final String name;
    /**
     * Null in the first notification that autoBindingTo posts.
     */
    private final Object oldValue;
    private final Object newValue;

    /**
     * Package-private, so only the kvo package creates intents.
     */
    KvoEventIntent(KvoSource source, String name, Object oldValue, Object newValue) {
        this.source = source;
        this.name = name;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public KvoSource source() {
        return source;
    }

    public String name() {
        return name;
    }

    public Object oldValue() {
        return oldValue;
    }

    public Object newValue() {
        return newValue;
    }

    /** The new value, or defaultValue when it is null. */
    public Object caseNewValue(Object defaultValue) {
        // For example, caseNewValue(0) gives 0 when newValue is null and otherwise newValue
        // itself.
        return newValue != null ? newValue : defaultValue;
    }
}
