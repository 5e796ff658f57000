package com.yy.base.utils;

/** Image URL helpers. */
public class YYImageUtils {
    /** The suffix that asks the image server for a thumbnail size px wide. */
    public static String getThumbnailPostfix(int size) {
        return "?x-oss-process=image/resize,w_" + size;
    }
}
