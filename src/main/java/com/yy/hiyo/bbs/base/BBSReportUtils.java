package com.yy.hiyo.bbs.base;

/** Values the BBS reports carry. */
public class BBSReportUtils {
    /** The report value of the page a post was opened from. */
    public static String getPostPgSource(int source) {
        // The number as a decimal string: 5 gives "5".
        return String.valueOf(source);
    }
}
