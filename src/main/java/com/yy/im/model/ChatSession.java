package com.yy.im.model;

import androidx.databinding.BaseObservable;

import com.yy.appbase.data.UserOnlineDBBean;
import com.yy.base.utils.ResourceUtils;
import com.yy.hiyo.im.base.IChatSession;
import com.yy.im.ImCodeTable;
import com.yy.im.R;
import com.yy.im.session.bean.SessionBean;
import com.yy.im.ui.adapter.ChatListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of the session list: a conversation of some type, shown from its last message (or other
 * data, T). refreshData rebuilds the shown fields from it whenever it changes. The row bindings
 * watch it: each setter of a shown field tells them of the change.
 */
public abstract class ChatSession<T> extends BaseObservable implements IChatSession, ChatListItem {
    /** The session types the presenters registered, by type code. */
    private static final Map<Integer, SessionBean> sSessionTypes = new HashMap<>();

    private final int type;
    private T lastMessage;
    private String sessionId;
    private String title;
    private CharSequence summary;
    private long uid;
    private long timestamp;
    private int unreadCount;
    /** 0: the unread count shows as a number; 1: as a text beside the summary (notify off). */
    private int unreadType;
    private boolean stickTop;
    private boolean muted;
    private boolean strangerChat;
    private boolean showTag;
    private boolean firstShow = true;
    private boolean flagged;
    private String sessionFrom = "";
    private String avatarUrl = "";
    private List<String> avatarUrls = new ArrayList<>();
    private int defaultAvatarRes = R.drawable.im_user_avatar_place_holder;
    private int status;
    private int extraCount;
    private long expiredTime;
    private long lastReadTime;
    private UserOnlineDBBean onlineInfo;
    private long countedTime;

    public ChatSession(int type, T lastMessage) {
        this.type = type;
        this.lastMessage = lastMessage;
        if (lastMessage != null) {
            refreshData();
        }
    }

    /** Registers a session type a presenter shows; a later registration of its code replaces it. */
    public static void registerSessionType(SessionBean bean) {
        if (bean != null) {
            synchronized (sSessionTypes) {
                sSessionTypes.put(bean.getType(), bean);
            }
        }
    }

    /** The session type registered with this code, or null. */
    public static SessionBean findSessionType(int type) {
        synchronized (sSessionTypes) {
            return sSessionTypes.get(type);
        }
    }

    /** Rebuilds the shown fields from the last message. */
    public abstract void refreshData();

    /** The row layout the list shows it with: 0 a conversation's row, 1 an entrance row. */
    @Override
    public int getListViewType() {
        return 0;
    }

    public int getType() {
        return type;
    }

    /** The type code, as the row bindings read it. */
    public int getSessionType() {
        return type;
    }

    public T getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(T lastMessage) {
        this.lastMessage = lastMessage;
        if (lastMessage != null) {
            refreshData();
        }
        notifyChange();
    }

    /** The data the row shows: its last message. */
    public T getData() {
        return lastMessage;
    }

    public void setData(T data) {
        setLastMessage(data);
    }

    /** Takes message as the new last message. */
    public void updateFromMessage(T message) {
        setLastMessage(message);
    }

    /** Takes message as the new last message. */
    public void updateLastMessage(T message) {
        setLastMessage(message);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(ImCodeTable.title);
    }

    public CharSequence getSummary() {
        return summary;
    }

    /** The row's second line; a message without text (a game invite, say) leaves it empty. */
    public void setSummary(CharSequence summary) {
        this.summary = summary != null ? summary : "";
        notifyPropertyChanged(ImCodeTable.summary);
    }

    /** The other side's uid; 0 when the row is not a conversation with one user. */
    @Override
    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /** The time of the last message, in milliseconds. */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        notifyPropertyChanged(ImCodeTable.timestamp);
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = Math.max(0, unreadCount);
        notifyPropertyChanged(ImCodeTable.unreadCount);
        notifyPropertyChanged(ImCodeTable.unreadText);
    }

    /** The unread count as the text shown instead of the number when notifications are off. */
    public CharSequence getUnreadText() {
        return ResourceUtils.getString(R.string.chat_session_unread_text, unreadCount);
    }

    public int getUnreadType() {
        return unreadType;
    }

    public void setUnreadType(int unreadType) {
        this.unreadType = unreadType;
        notifyChange();
    }

    public boolean isStickTop() {
        return stickTop;
    }

    public void setStickTop(boolean stickTop) {
        this.stickTop = stickTop;
        notifyChange();
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        notifyPropertyChanged(ImCodeTable.muted);
    }

    /** True while the row is kept in the stranger list rather than the main list. */
    public boolean isStrangerChat() {
        return strangerChat;
    }

    public void setStrangerChat(boolean strangerChat) {
        this.strangerChat = strangerChat;
    }

    /** True while the row is marked in the list's edit mode. */
    public boolean isShowTag() {
        return showTag;
    }

    public void setShowTag(boolean showTag) {
        this.showTag = showTag;
        notifyChange();
    }

    /** True until the row has been opened or its list left. */
    public boolean isFirstShow() {
        return firstShow;
    }

    public void setFirstShow(boolean firstShow) {
        this.firstShow = firstShow;
    }

    public boolean getFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /** Where the row came from: "1" for a user just played with. */
    public String getSessionFrom() {
        return sessionFrom;
    }

    public void setSessionFrom(String sessionFrom) {
        this.sessionFrom = sessionFrom;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        notifyPropertyChanged(ImCodeTable.avatarUrl);
    }

    public List<String> getAvatarUrls() {
        return Collections.unmodifiableList(avatarUrls);
    }

    public void setAvatarUrls(List<String> avatarUrls) {
        this.avatarUrls = avatarUrls != null ? new ArrayList<>(avatarUrls) : new ArrayList<>();
        notifyPropertyChanged(ImCodeTable.avatarUrls);
    }

    public int getDefaultAvatarRes() {
        return defaultAvatarRes;
    }

    public void setDefaultAvatarRes(int defaultAvatarRes) {
        this.defaultAvatarRes = defaultAvatarRes;
        notifyPropertyChanged(ImCodeTable.defaultAvatarRes);
    }

    /** 1 once the row is built from its data. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        notifyPropertyChanged(ImCodeTable.status);
    }

    /** The number of rows behind an entrance row. */
    public int getExtraCount() {
        return extraCount;
    }

    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
        notifyPropertyChanged(ImCodeTable.extraCount);
    }

    /** When the row leaves the list (ms); 0 when it stays. */
    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    /** Whether the row has left the list: it was read and its stay once read (lastReadTime) is over. */
    public boolean isExpired() {
        return expiredTime > 0 && lastReadTime > 0 && System.currentTimeMillis() >= expiredTime;
    }

    /** How long (ms) the row stays in the list once read; 0: it stays. */
    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public UserOnlineDBBean getOnlineInfo() {
        return onlineInfo;
    }

    public void setOnlineInfo(UserOnlineDBBean onlineInfo) {
        this.onlineInfo = onlineInfo;
    }

    /**
     * Counts a message that became the last one: one more unread when it is newer than the last
     * counted message and still unread. A message taken back as the last one (an older one, or
     * the same again) counts nothing.
     */
    protected void countMessage(long sendTime, boolean unread) {
        if (sendTime > countedTime) {
            countedTime = sendTime;
            if (unread) {
                setUnreadCount(unreadCount + 1);
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + sessionId + ", unread=" + unreadCount + "}";
    }
}
