package com.yy.hiyo.im.base;

import com.yy.hiyo.dyres.inner.DResource;

/** The IM module's dynamic resources. */
public final class DR {
    /** The animation of the in-a-room badge on a user's page and chat. */
    public static final DResource profile_page_in_chat_room = new DResource("profile_page_in_chat_room.svga");

    /**
     * No instances; the class only holds resource constants.
     */
    private DR() {
    }
}
