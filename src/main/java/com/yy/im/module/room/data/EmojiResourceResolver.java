package com.yy.im.module.room.data;

import android.text.TextUtils;

import com.yy.hiyo.dyres.inner.DResource;

/** Finds the SVGA animation of an interactive emoji: the dynamic resource named by its id. */
public final class EmojiResourceResolver {
    /**
     * Static use only; no instances.
     */
    private EmojiResourceResolver() {
    }

    /** The emoji's "<id>.svga" resource; null when it has no id. */
    public static DResource resolve(InteractiveEmojiData data) {
        if (data == null || TextUtils.isEmpty(data.id)) {
            return null;
        }
        // A new resource on each call, named from the id: id "abc" gives "abc.svga".
        return new DResource(data.id + ".svga");
    }
}
