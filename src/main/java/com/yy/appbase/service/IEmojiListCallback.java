package com.yy.appbase.service;

import java.util.List;

/** Hears the emoji list the emoticon panel shows. */
public interface IEmojiListCallback {
    /**
     * The element type is not fixed here; read the list only.
     */
    void onEmojiList(List<?> emojis);
}
