package com.yy.base.event.kvo.list;

import com.yy.base.event.kvo.KvoEventIntent;

import java.util.List;

/**
 * Reads a change of a watched list field as a list change: an insert when the new list is the old
 * one with elements added at its end, a removal when the reverse, otherwise a reset.
 */
public class KvoListHelper {
    public enum KvoListChangeType {
        KvoEventArg_Type_Insert,
        KvoEventArg_Type_Remove,
        KvoEventArg_Type_Reset
    }

    /** The changed part: position and length in the list that has it. */
    public static class NSRange {
        public final int position;
        public final int length;

        public NSRange(int position, int length) {
            this.position = position;
            this.length = length;
        }
    }

    public static KvoListChangeType getNotifyType(KvoEventIntent event) {
        // A value that is not a List reads as an empty list.
        List<?> oldList = event.oldValue() instanceof List ? (List<?>) event.oldValue() : null;
        List<?> newList = event.newValue() instanceof List ? (List<?>) event.newValue() : null;
        int oldSize = oldList == null ? 0 : oldList.size();
        int newSize = newList == null ? 0 : newList.size();
        // Elements are compared with equals. For example, [a,b] becoming [a,b,c] is an insert.
        if (newSize > oldSize && (oldSize == 0 || newList.subList(0, oldSize).equals(oldList))) {
            return KvoListChangeType.KvoEventArg_Type_Insert;
        }
        // For example, [a,b,c] becoming [a] is a remove.
        if (newSize < oldSize && (newSize == 0 || oldList.subList(0, newSize).equals(newList))) {
            return KvoListChangeType.KvoEventArg_Type_Remove;
        }
        // Anything else is a reset, including equal sizes, for example [a,b] becoming [b,c], or
        // two empty lists.
        return KvoListChangeType.KvoEventArg_Type_Reset;
    }

    public static NSRange getNotifyRange(KvoEventIntent event) {
        int oldSize = event.oldValue() instanceof List ? ((List<?>) event.oldValue()).size() : 0;
        int newSize = event.newValue() instanceof List ? ((List<?>) event.newValue()).size() : 0;
        // Position is the shorter size and length is the size difference. [a,b] to [a,b,c] gives
        // (2,1), and [a,b,c] to [a] gives (1,2). A same-size reset gives length 0.
        return new NSRange(Math.min(oldSize, newSize), Math.abs(newSize - oldSize));
    }
}
