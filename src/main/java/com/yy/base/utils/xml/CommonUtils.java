package com.yy.base.utils.xml;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CommonUtils {
    /** A date format of pattern in the device's locale. */
    public static SimpleDateFormat getSimpleDateFormat(String pattern) {
        // A new instance on every call, as one SimpleDateFormat must not be shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }
}
