package com.yy.hiyo.im;

import androidx.lifecycle.Observer;

import com.yy.hiyo.im.base.IChatSession;

import java.util.List;

/**
 * The IM module's data as other modules see it: the list of the main chat sessions.
 */
public interface IImModuleData {
    /**
     * Forever means the observer is tied to no lifecycle, so each one must be removed with
     * removeNormalChatSessionsObserver.
     */
    void observeNormalChatSessionsForever(Observer<List<IChatSession>> observer);

    void removeNormalChatSessionsObserver(Observer<List<IChatSession>> observer);
}
