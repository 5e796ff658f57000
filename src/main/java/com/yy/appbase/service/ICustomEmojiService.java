package com.yy.appbase.service;

import java.util.List;

/** The user's custom emojis (pictures kept to send again). */
public interface ICustomEmojiService {
    /** Checks whether the picture at url is one; false when no check was started. */
    boolean checkIsExist(String url, ICheckEmojiCallback callback);

    /** Adds pictures: types (net.ihago.im.srv.emoji.Source values), urls and sizes by index. */
    void createCustomEmojis(List<Integer> types, List<String> urls, List<Integer> sizes, ICreateEmojiCallback callback);
}
