package com.yy.im;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.yy.base.event.kvo.KvoSource;
import com.yy.hiyo.im.IImModuleData;
import com.yy.hiyo.im.base.IChatSession;
import com.yy.im.model.ChatSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM KVO module's data: the session lists (the main list with its entrance rows, and the
 * lists behind the stranger, game-public and official-account entrances) and the unread count of
 * each.
 */
public class ImModuleData extends KvoSource implements IImModuleData {
    /**
     * Each list starts empty, not null, so an observer's first value is an empty list.
     */
    public final MutableLiveData<List<ChatSession>> normalChatSessions = new MutableLiveData<>(new ArrayList<>());
    public final MutableLiveData<List<ChatSession>> strangerSessions = new MutableLiveData<>(new ArrayList<>());
    public final MutableLiveData<List<ChatSession>> gamePublicChatSessions = new MutableLiveData<>(new ArrayList<>());
    public final MutableLiveData<List<ChatSession>> officialAccountChatSessions = new MutableLiveData<>(new ArrayList<>());

    public final SessionUnread mNormalSessionUnread = new SessionUnread();
    public final SessionUnread mStrangerSessionUnread = new SessionUnread();
    public final SessionUnread mGamePublicSessionUnread = new SessionUnread();
    public final SessionUnread mOfficialAccountSessionUnread = new SessionUnread();

    /**
     * The unread messages of one list, and whether some arrived since the list was last looked at
     * ("super" unread).
     */
    public static class SessionUnread extends KvoSource {
        private int count;
        private boolean superUnread;

        public int getCount() {
            return count;
        }

        /** Sets the count; a count that grows marks new unread. */
        public void setCount(int count) {
            // Compared before setValue changes the field: 3 to 5 marks new unread, while 5 to 3 or
            // 5 to 5 does not.
            boolean more = count > this.count;
            setValue("count", count);
            // Growth only sets the flag. A falling count leaves it as it was, so only
            // setSuperUnread(false) clears it.
            if (more) {
                setSuperUnread(true);
            }
        }

        public boolean isSuperUnread() {
            return superUnread;
        }

        public void setSuperUnread(boolean superUnread) {
            setValue("superUnread", superUnread);
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void observeNormalChatSessionsForever(Observer<List<IChatSession>> observer) {
        // The raw cast lets an Observer of IChatSession lists watch the ChatSession lists; the
        // same observer object must be passed to remove it.
        normalChatSessions.observeForever((Observer) observer);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void removeNormalChatSessionsObserver(Observer<List<IChatSession>> observer) {
        normalChatSessions.removeObserver((Observer) observer);
    }
}
