package com.yy.hiyo.social.base;

/** Values the social module's reports carry. */
public class HiidoHelper {
    /** The sex filter of matching as reports name it ("0" none, "1" female, "2" male). */
    public static volatile int sFilterSex;

    public static String getFilterSexStr() {
        // Sent as text, e.g. 2 gives "2"; volatile, so a value set on another thread is the one
        // read.
        return String.valueOf(sFilterSex);
    }
}
