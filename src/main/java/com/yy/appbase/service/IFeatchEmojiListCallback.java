package com.yy.appbase.service;

import java.util.List;

/** Hears the emoji list fetched for the emoticon panel, or that none came. */
public interface IFeatchEmojiListCallback {
    /**
     * The fetched list; its element type is not fixed here.
     */
    void onSuccess(List<?> emojis);

    /**
     * No list came; code and reason say why.
     */
    void onFail(int code, String reason);
}
