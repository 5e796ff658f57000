package com.yy.appbase.service;

import net.ihago.im.srv.emoji.FavorItem;

import java.util.List;

/** Hears how adding custom emojis went. */
public interface ICreateEmojiCallback {
    /**
     * createItem holds the emojis that were added.
     */
    void onSuccess(List<FavorItem> createItem);

    /**
     * No item was added; errorCode and errorMsg say why.
     */
    void onError(int errorCode, String errorMsg);
}
