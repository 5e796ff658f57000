package com.yy.hiyo.im;

import androidx.annotation.Nullable;

/**
 * The chats tab as the home page sees it: the home page gets it with
 * {@code sendMessageSync(GET_CHAT_SESSION_PAGE_CONTROLLER)}, puts {@link #getChatSessionPage()}
 * in its tab and tells it when the tab shows or hides.
 */
public interface IChatSessionController {

    /** The tab became visible (true) or was left (false). */
    void onChatSessionChanged(boolean isShow);

    /** The page to put in the tab; it is built on first call. */
    @Nullable
    IChatSessionPage getChatSessionPage();
}
