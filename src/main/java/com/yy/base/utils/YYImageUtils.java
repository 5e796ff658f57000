package com.yy.base.utils;

/** Image URL helpers. */
public class YYImageUtils {
    /** Decodes the picture file at path (with options; only its size when inJustDecodeBounds). */
    public static android.graphics.Bitmap decodeFile(String path, android.graphics.BitmapFactory.Options options) {
        return android.graphics.BitmapFactory.decodeFile(path, options);
    }

    /** The suffix that asks the image server for a thumbnail size px wide. */
    public static String getThumbnailPostfix(int size) {
        // For size 200 this gives "?x-oss-process=image/resize,w_200"; it starts with '?', so it
        // fits only a URL with no query yet.
        return "?x-oss-process=image/resize,w_" + size;
    }
}
