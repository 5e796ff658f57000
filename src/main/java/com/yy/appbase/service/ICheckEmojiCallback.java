package com.yy.appbase.service;

/**
 * Hears whether a picture is already one of the user's custom emojis. The service answers with
 * onExistCheck (and the error code of a failed check); a listener may take only onResultBack.
 */
public interface ICheckEmojiCallback {
    /**
     * By default only exist is forwarded. A listener that overrides just onResultBack never sees
     * errorCode.
     */
    default void onExistCheck(boolean exist, int errorCode) {
        onResultBack(exist);
    }

    default void onResultBack(boolean exist) {
    }
}
