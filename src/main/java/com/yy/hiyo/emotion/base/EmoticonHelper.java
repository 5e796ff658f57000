package com.yy.hiyo.emotion.base;

/** Helpers for the emoticon pictures. */
public class EmoticonHelper {
    /**
     * The size an IM picture is kept at as an emoji: its longer side, from its size
     * ("width:height"); 0 when unknown.
     */
    public static int getImEmojiSize(String imageSize) {
        if (imageSize == null) {
            return 0;
        }
        // Examples: "120:80" gives 120, " 64 : 200 " gives 200 after trimming, and "120", "120:"
        // (split drops the empty tail) or "a:b" give 0.
        String[] parts = imageSize.split(":");
        if (parts.length != 2) {
            return 0;
        }
        try {
            return Math.max(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
