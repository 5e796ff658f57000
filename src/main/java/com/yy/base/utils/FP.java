/*
 * Null-tolerant checks in which null counts as empty, with size 0 and number 0.
 */
package com.yy.base.utils;

import java.util.Collection;
import java.util.Map;

public class FP {
    public static boolean empty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean empty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean empty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * intValue truncates and wraps: 2.9 gives 2, and a Long of 2^32 + 5 gives 5.
     */
    public static int orInt(Number value) {
        return value == null ? 0 : value.intValue();
    }
}
