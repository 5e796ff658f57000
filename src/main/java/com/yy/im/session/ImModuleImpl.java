package com.yy.im.session;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.yy.appbase.data.ChatSessionDBBean;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.MyBox;
import com.yy.appbase.data.SubAccountDBBean;
import com.yy.appbase.data.UserOnlineDBBean;
import com.yy.appbase.kvo.UserInfoKS;
import com.yy.appbase.kvomodule.IKvoModule;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ISessionMsgUIMapper;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.event.kvo.KvoSource;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.json.JsonParser;
import com.yy.framework.core.Environment;
import com.yy.framework.core.INotify;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.relation.base.blacklist.data.BlacklistInfo;
import com.yy.hiyo.relation.base.data.Relation;
import com.yy.hiyo.relation.base.data.RelationInfo;
import com.yy.im.ImModuleData;
import com.yy.im.ImNotifyConst;
import com.yy.im.listener.RelationActionListener;
import com.yy.im.localpush.LocalPushController;
import com.yy.im.model.ChatSession;
import com.yy.im.model.ChatSessionBase;
import com.yy.im.model.GamePublicEntranceData;
import com.yy.im.model.GamePublicEntranceSession;
import com.yy.im.model.GamePublicSession;
import com.yy.im.model.OfficialAccountSession;
import com.yy.im.model.OfficialAccountSession2;
import com.yy.im.model.SessionListHolder;
import com.yy.im.model.SingleChatSession2;
import com.yy.im.model.StrangerEntranceSession;
import com.yy.im.session.bean.SessionBean;
import com.yy.im.session.bean.SessionConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The IM KVO module: the signed-in user's chat sessions. The presenters (SessionItemManager) build
 * the rows from the messages and notices they hear of and hand them in through the
 * SessionItemCallback this module is; the module sorts them into the main list (sticky rows on
 * top, then newest first, the ad row at its line) and the lists behind the stranger, game-public
 * and official-account entrance rows, counts their unread, and publishes them in ImModuleData.
 * <p>
 * The rows built from messages are stored: the user's message box (ImMessageDBBean) holds the
 * chats, and the user's session box (ChatSessionDBBean) a row per session with its last message,
 * type and state (sticky, unread, notify, stranger). When the module is built it loads them: a
 * stored row is built again from its type and last message, and a chat with messages but no row
 * is handed to the presenters as its newest message.
 */
public class ImModuleImpl implements ImModule, IKvoModule, SessionItem.SessionItemCallback, INotify {
    private static final String TAG = "ImModuleImpl";

    private final ImModuleData data;
    private final SessionItemManager itemManager;
    /** The rows by session id, the entrance rows aside. */
    private final Map<String, ChatSession> sessions = new LinkedHashMap<>();
    /** The rows kept at a line of the main list (the ad row), by session id. */
    private final Map<String, Integer> fixedLines = new HashMap<>();
    /** The game (owner id) of each sub-account the user follows, by its id. */
    private final Map<String, String> accountGames = new HashMap<>();
    /**
     * publish() makes and drops the three entrance rows. Each is null while its list is empty and
     * stays the same object while it is not, since isEntrance compares by identity.
     */
    private StrangerEntranceSession strangerEntrance;
    private GamePublicEntranceSession gamePublicEntrance;
    private OfficialAccountSession2 officialAccountEntrance;
    private LocalPushController localPushController;
    /**
     * One mapper per row type, made the first time it is asked for and then kept.
     */
    private final Map<Integer, ISessionMsgUIMapper> uiMappers = new HashMap<>();
    /**
     * True from load() until build() has published the loaded rows.
     */
    private boolean loading;

    private final RelationActionListener relationListener = new RelationActionListener() {
        @Override
        public void onRelationUpdated(SingleChatSession2 session, RelationInfo r, Relation info) {
            onRelationInfoChanged(session, r);
        }

        @Override
        public void onBlacklistChanged(SingleChatSession2 session, BlacklistInfo bi) {
            // Only a move into the blacklist lists the rows again; publish() leaves out rows that
            // their presenter finds removable.
            if (bi != null && bi.getInBlacklist()) {
                publish();
            }
        }

        @Override
        public void onUserInfoChanged(SingleChatSession2 session, UserInfoKS uk) {
            if (uk != null) {
                session.setTitle(uk.nick);
                // A null avatar is kept as "".
                session.setAvatarUrl(uk.avatar != null ? uk.avatar : "");
                publish();
            }
        }

        /** A stranger the user now follows moves to the main list. */
        @Override
        public void onRelationInfoChanged(SingleChatSession2 session, RelationInfo ri) {
            if (ri != null && ri.isFollow() && session.isStrangerChat()) {
                session.setStrangerChat(false);
                publish();
            }
        }
    };

    public ImModuleImpl(ImModuleData data) {
        this.data = data;
        Environment environment = KvoModuleManager.getEnvironment();
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.ChatNotificationDef.notifIdSeventh, this);
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_LOGIN_ACCOUNT_CHANGED, this);
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_RELATION_INFO_CHANGED, this);
        // The presenters must exist before load(), because publish() and build() find each row's
        // presenter through itemManager.
        itemManager = new SessionItemManager(this);
        itemManager.initItems(environment);
        load();
    }

    @Override
    public KvoSource getModuleData() {
        return data;
    }

    @Override
    public void notify(Notification notification) {
        if (notification.id == ImNotifyConst.ChatNotificationDef.notifIdSeventh) {
            // A row's state changed in place (its unread cleared by a tap, a switch): list and
            // store it again.
            publish();
        } else if (notification.id == NotificationDef.N_LOGIN_ACCOUNT_CHANGED) {
            // The previous user's rows and fixed lines are dropped before the new user's boxes are
            // read.
            sessions.clear();
            fixedLines.clear();
            load();
        } else if (notification.id == NotificationDef.N_RELATION_INFO_CHANGED && notification.extObj instanceof RelationInfo) {
            // A relation learnt after the rows were built: the peer's row hears it.
            RelationInfo info = (RelationInfo) notification.extObj;
            // Walks a copy, so a listener that changes the rows cannot break the loop.
            for (ChatSession session : new ArrayList<>(sessions.values())) {
                if (session instanceof SingleChatSession2 && session.getUid() == info.getUid()) {
                    relationListener.onRelationUpdated((SingleChatSession2) session, info, info.getRelation());
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // ImModule

    @Override
    public MutableLiveData<List<ChatSession>> getNormalChatSessions() {
        return data.normalChatSessions;
    }

    @Override
    public MutableLiveData<List<ChatSession>> getStrangerSessions() {
        return data.strangerSessions;
    }

    @Override
    public MutableLiveData<List<ChatSession>> getGamePublicChatSessions() {
        return data.gamePublicChatSessions;
    }

    @Override
    public MutableLiveData<List<ChatSession>> getOfficialAccountChatSessions() {
        return data.officialAccountChatSessions;
    }

    @Override
    public void deleteSession(String sessionId) {
        deleteSession(sessionId, true);
    }

    /**
     * Takes the row sessionId out of the lists; deleteStored also deletes its stored row and
     * messages, so it does not come back.
     */
    public void deleteSession(String sessionId, boolean deleteStored) {
        if (sessionId == null) {
            return;
        }
        // Entrance rows are not in sessions, so for their id only the stored rows are deleted and
        // the lists rebuilt.
        ChatSession session = sessions.remove(sessionId);
        fixedLines.remove(sessionId);
        if (session != null) {
            itemFor(session).onItemRemoved(session);
        }
        if (deleteStored) {
            deleteStored(Collections.singleton(sessionId));
        }
        publish();
    }

    @Override
    public void deleteStrangerSessions(List<String> sessionIds) {
        if (sessionIds == null || sessionIds.isEmpty()) {
            return;
        }
        Set<String> deleted = new HashSet<>();
        for (String sessionId : sessionIds) {
            ChatSession session = sessions.get(sessionId);
            // Only rows now in the stranger list are deleted. Other ids are skipped, both in
            // memory and in the store.
            if (session != null && session.isStrangerChat()) {
                sessions.remove(sessionId);
                itemFor(session).onItemRemoved(session);
                deleted.add(sessionId);
            }
        }
        deleteStored(deleted);
        publish();
    }

    @Override
    public void updateSession(ChatSession session) {
        put(session);
        publish();
    }

    @Override
    public void updateSession(String sessionId) {
        // The id is not used; every list is rebuilt.
        publish();
    }

    @Override
    public void updateStrangerSession(ChatSession session) {
        updateSession(session);
    }

    @Override
    public void updateGamePublicSession(ChatSession session) {
        updateSession(session);
    }

    @Override
    public void updateOfficialAccountSession(ChatSession session) {
        updateSession(session);
    }

    @Override
    public void handleClickItem(ChatSession session, View view, int position, int listType) {
        if (session != null) {
            itemFor(session).onItemClick(session, view, position, listType);
        }
    }

    @Override
    public void handleLongClickItem(ChatSession session, View view, int position, int listType) {
        if (session != null) {
            itemFor(session).onItemLongClick(session, view, position, listType);
        }
    }

    @Override
    public ISessionMsgUIMapper getSessionMsgUIMapper(int type) {
        ISessionMsgUIMapper mapper = uiMappers.get(type);
        if (mapper == null) {
            mapper = new SessionListLayouts(type);
            uiMappers.put(type, mapper);
        }
        return mapper;
    }

    /** The game official accounts are listed behind their entrance row. */
    @Override
    public boolean getShowGamePublicEntrance() {
        return true;
    }

    /** The activity accounts are listed behind their entrance row. */
    @Override
    public boolean getShowOfficialAccountEntrance() {
        return true;
    }

    /** Tells the rows of these sessions the online state kept of their users. */
    @Override
    public void getUserOnlineState(List<ChatSession> sessionList) {
        MyBox<UserOnlineDBBean> box = box(UserOnlineDBBean.class);
        if (box == null || sessionList == null || sessionList.isEmpty()) {
            return;
        }
        // This is a copy, since the states arrive later and the caller's list may have changed by
        // then.
        List<ChatSession> asked = new ArrayList<>(sessionList);
        box.getAll(states -> YYTaskExecutor.postToMainThread(() -> {
            for (ChatSession session : asked) {
                for (UserOnlineDBBean state : states) {
                    // Rows with no user (uid 0 or less) never match a state.
                    if (session.getUid() > 0 && state.getUid() == session.getUid()) {
                        itemFor(session).onUserOnlineChanged(session, state);
                    }
                }
            }
        }));
    }

    @Override
    public void onPageShow() {
        for (SessionItem item : itemManager.getDisplayConfig()) {
            item.onResume();
        }
    }

    @Override
    public void onPageHide() {
        for (SessionItem item : itemManager.getDisplayConfig()) {
            item.onPause();
        }
    }

    @Override
    public void onShow() {
        onPageShow();
    }

    @Override
    public void onHide() {
        onPageHide();
    }

    /** The rows of the main list that are conversations (not entrance rows). */
    @Override
    public int getMessageListCount() {
        int count = 0;
        for (ChatSession session : list(data.normalChatSessions)) {
            SessionConfig config = itemFor(session).getDisplayConfig();
            // A row whose presenter has no config counts as a conversation.
            if (config == null || config.entrance == 0) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getUnreadMessageCount() {
        return unreadOf(list(data.normalChatSessions));
    }

    @Override
    public int getUnreadRedCount() {
        int count = 0;
        for (ChatSession session : list(data.normalChatSessions)) {
            if (session.getUnreadCount() > 0) {
                count++;
            }
        }
        return count;
    }

    // ---------------------------------------------------------------------------------------
    // SessionItem.SessionItemCallback

    @Override
    public void addSession(ChatSession data) {
        put(data);
        publish();
    }

    /** Keeps the row in the stranger list rather than the main list. */
    @Override
    public void removeSession(ChatSession data) {
        if (data == null) {
            return;
        }
        // The row stays in sessions, and publish() lists it under the stranger entrance.
        data.setStrangerChat(true);
        put(data);
        publish();
    }

    /** Clears the unread of the row sessionId (its stored messages count as read). */
    @Override
    public void removeSessionById(String sessionId) {
        ChatSession session = findSessionById(sessionId);
        if (session != null) {
            // Only the in-memory count is cleared. The publish() that follows stores the row with
            // 0 unread, which marks its stored received messages as read.
            session.setUnreadCount(0);
            publish();
        }
    }

    /** Puts the row first among the rows that are not sticky, as if its last message were new. */
    @Override
    public void topSession(ChatSession sessionBase) {
        if (sessionBase != null) {
            // A fresh timestamp puts the row first among rows that are not sticky; sticky rows
            // still stay above it.
            sessionBase.setTimestamp(System.currentTimeMillis());
            put(sessionBase);
            publish();
        }
    }

    @Override
    public void refreshSession(ChatSession data) {
        publish();
    }

    /** The row sessionId in any list (the entrance rows too), or null. */
    @Override
    public ChatSession findSessionById(String sessionId) {
        if (sessionId == null) {
            return null;
        }
        ChatSession session = sessions.get(sessionId);
        if (session != null) {
            return session;
        }
        // Entrance rows are not in sessions, so they are matched by id here.
        for (ChatSession entrance : new ChatSession[]{strangerEntrance, gamePublicEntrance, officialAccountEntrance}) {
            if (entrance != null && sessionId.equals(entrance.getSessionId())) {
                return entrance;
            }
        }
        return null;
    }

    /**
     * Keeps the sub-accounts the user follows in the user's sub-account box, and their games; a
     * game account's row made before they were known (no game in reserve1) gets its game now.
     */
    @Override
    public void onSubAccountsLoaded(List<SubAccountDBBean> accounts) {
        MyBox<SubAccountDBBean> box = box(SubAccountDBBean.class);
        if (box != null && accounts != null) {
            box.updateItems(accounts, true);
            for (SubAccountDBBean account : accounts) {
                accountGames.put(account.subAccountId, account.ownerId);
            }
            for (ChatSession session : new ArrayList<>(sessions.values())) {
                ImMessageDBBean last = session instanceof GamePublicSession ? ((GamePublicSession) session).getLastMessage() : null;
                // Only a row with no game in reserve1 is changed, and its game is looked up by the
                // account id in reserve2.
                String game = last != null && StringUtils.isEmpty(last.getReserve1()) ? accountGames.get(last.getReserve2()) : null;
                if (game != null) {
                    last.setReserve1(game);
                    session.setLastMessage(last);
                    // Each changed row publishes once, so N changed rows rebuild the lists N
                    // times.
                    updateSession(session);
                }
            }
        }
    }

    /** The game of the game account said (its owner id), as kept; "" when it is not kept. */
    public String gameOf(String said) {
        String game = accountGames.get(said);
        return game != null ? game : "";
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isEmpty() {
        return list(data.normalChatSessions).isEmpty();
    }

    /** checked: the row is kept in the stranger list. */
    @Override
    public void setSessionChecked(ChatSession session, boolean isChecked) {
        if (session != null) {
            // Nothing is published here, so the change shows at the next publish.
            session.setStrangerChat(isChecked);
        }
    }

    /** Adds the rows among items to the lists; other items are not rows and are left out. */
    @Override
    public void setExtraItems(List<Object> items) {
        if (items == null) {
            return;
        }
        for (Object item : items) {
            if (item instanceof ChatSession) {
                put((ChatSession) item);
            }
        }
        publish();
    }

    @Override
    public RelationActionListener getSessionDataSource() {
        return relationListener;
    }

    /** Takes the row out when its presenter says it must go (its user is blacklisted). */
    @Override
    public void dismissSession(ChatSession session) {
        if (session != null && itemFor(session).isRemovable(session)) {
            sessions.remove(session.getSessionId());
            publish();
        }
    }

    @Override
    public void insertSession(ChatSessionBase session, int position) {
        if (session == null || session.getSessionId() == null) {
            return;
        }
        // A negative line is kept as 0, the top of the main list.
        fixedLines.put(session.getSessionId(), Math.max(0, position));
        put(session);
        publish();
    }

    @Override
    public LocalPushController getSessionConfig() {
        if (localPushController == null) {
            localPushController = new LocalPushController(this);
        }
        return localPushController;
    }

    // ---------------------------------------------------------------------------------------
    // The lists

    private void put(ChatSession session) {
        // Entrance rows never enter sessions, and a row without an id is dropped.
        if (session == null || session.getSessionId() == null || isEntrance(session)) {
            return;
        }
        sessions.put(session.getSessionId(), session);
    }

    private boolean isEntrance(ChatSession session) {
        return session == strangerEntrance || session == gamePublicEntrance || session == officialAccountEntrance;
    }

    private SessionItem itemFor(ChatSession session) {
        return itemManager.findItemByBeanClass(session.getClass());
    }

    private boolean isSticky(ChatSession session) {
        return session.isStickTop() || itemFor(session).isSticky(session);
    }

    /** Sticky rows first, then the newest first. */
    private final Comparator<ChatSession> order = (a, b) -> {
        boolean stickyA = isSticky(a);
        boolean stickyB = isSticky(b);
        if (stickyA != stickyB) {
            // Example: a sticky row S and plain rows with timestamps 10 and 20 sort as S, 20, 10.
            return stickyA ? -1 : 1;
        }
        return Long.compare(b.getTimestamp(), a.getTimestamp());
    };

    /**
     * Sorts the rows into the lists and publishes them with their unread counts; then tells the
     * entrance rows' presenters of a changed count, and stores the rows. Runs on the main thread.
     */
    private void publish() {
        if (!YYTaskExecutor.isMainThread()) {
            // A call made off the main thread is posted again, so the lists and LiveData are only
            // built and set on the main thread.
            YYTaskExecutor.postToMainThread(this::publish);
            return;
        }
        List<ChatSession> normal = new ArrayList<>();
        List<ChatSession> strangers = new ArrayList<>();
        List<ChatSession> gamePublic = new ArrayList<>();
        List<ChatSession> official = new ArrayList<>();
        for (ChatSession session : sessions.values()) {
            // Removable rows stay in sessions but are shown in no list and counted in no unread.
            if (itemFor(session).isRemovable(session)) {
                continue;
            }
            // The stranger check comes first, so a stranger's game or official row goes to the
            // stranger list.
            if (session.isStrangerChat()) {
                strangers.add(session);
            } else if (session instanceof GamePublicSession && getShowGamePublicEntrance()) {
                gamePublic.add(session);
            } else if (session instanceof OfficialAccountSession && getShowOfficialAccountEntrance()) {
                official.add(session);
            } else {
                normal.add(session);
            }
        }
        Collections.sort(strangers, order);
        Collections.sort(gamePublic, order);
        Collections.sort(official, order);

        if (strangers.isEmpty()) {
            strangerEntrance = null;
        } else if (strangerEntrance == null) {
            strangerEntrance = new StrangerEntranceSession(new SessionListHolder(strangers));
        } else {
            strangerEntrance.setLastMessage(new SessionListHolder(strangers));
        }
        if (gamePublic.isEmpty()) {
            gamePublicEntrance = null;
        } else if (gamePublicEntrance == null) {
            gamePublicEntrance = new GamePublicEntranceSession(new GamePublicEntranceData(gamePublic));
        } else {
            gamePublicEntrance.setLastMessage(new GamePublicEntranceData(gamePublic));
        }
        if (official.isEmpty()) {
            officialAccountEntrance = null;
        } else if (officialAccountEntrance == null) {
            officialAccountEntrance = new OfficialAccountSession2(new SessionListHolder(official));
        } else {
            officialAccountEntrance.setLastMessage(new SessionListHolder(official));
        }
        for (ChatSession entrance : new ChatSession[]{strangerEntrance, gamePublicEntrance, officialAccountEntrance}) {
            if (entrance != null) {
                normal.add(entrance);
            }
        }
        // Entrance rows are sorted among the chats by their own stickiness and timestamp.
        Collections.sort(normal, order);
        normal = limitAndPlace(normal);

        // Read before setValue, so the presenters get both the old and the new list to compare.
        List<ChatSession> old = list(data.normalChatSessions);
        data.normalChatSessions.setValue(normal);
        data.strangerSessions.setValue(strangers);
        data.gamePublicChatSessions.setValue(gamePublic);
        data.officialAccountChatSessions.setValue(official);
        itemManager.onDataUpdated(old, normal);

        boolean strangerChanged = setCount(data.mStrangerSessionUnread, unreadOf(strangers));
        boolean gamePublicChanged = setCount(data.mGamePublicSessionUnread, unreadOf(gamePublic));
        boolean officialChanged = setCount(data.mOfficialAccountSessionUnread, unreadOf(official));
        // A change in the main count sends no notification.
        setCount(data.mNormalSessionUnread, unreadOf(normal));
        // The rows are stored on every publish, after the counts are set.
        store();
        // The presenters of the entrance rows take the new counts; a row whose count changes is
        // listed again (a nested publish, which changes no count).
        if (strangerChanged) {
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.IM_UPDATE_STRANGER_UNREAD));
        }
        if (gamePublicChanged) {
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.IM_GAME_PUBLIC_UNREAD_CHANGED));
        }
        if (officialChanged) {
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.notifIdThirtySecond));
        }
    }

    /**
     * Drops the rows of a presenter beyond its display limit, then puts the rows kept at a line
     * (the ad row) at that line, or last when the list is shorter.
     */
    private List<ChatSession> limitAndPlace(List<ChatSession> sorted) {
        Map<SessionItem, Integer> shown = new HashMap<>();
        List<ChatSession> result = new ArrayList<>();
        List<ChatSession> placed = new ArrayList<>();
        for (ChatSession session : sorted) {
            // Rows kept at a line skip both the display limit and the sorted order.
            if (fixedLines.containsKey(session.getSessionId())) {
                placed.add(session);
                continue;
            }
            SessionItem item = itemFor(session);
            SessionConfig config = item.getDisplayConfig();
            int count = shown.containsKey(item) ? shown.get(item) : 0;
            // A limit of 0 or less means no limit. Example: with a limit of 2 and three rows of
            // one presenter, the last of them in sorted order is dropped.
            if (config != null && config.displayLimit > 0 && count >= config.displayLimit) {
                continue;
            }
            shown.put(item, count + 1);
            result.add(session);
        }
        // Lowest line first, so later inserts do not shift rows already placed.
        Collections.sort(placed, (a, b) -> fixedLines.get(a.getSessionId()) - fixedLines.get(b.getSessionId()));
        for (ChatSession session : placed) {
            result.add(Math.min(fixedLines.get(session.getSessionId()), result.size()), session);
        }
        return result;
    }

    /** The unread of the rows that show it as a count. */
    private static int unreadOf(List<ChatSession> list) {
        int count = 0;
        for (ChatSession session : list) {
            // Rows of any other unread type add nothing.
            if (session.getUnreadType() == 0) {
                count += session.getUnreadCount();
            }
        }
        return count;
    }

    private static boolean setCount(ImModuleData.SessionUnread unread, int count) {
        // Returns true only when the count changes, which is what drives the notifications in
        // publish().
        if (unread.getCount() == count) {
            return false;
        }
        unread.setCount(count);
        return true;
    }

    private static List<ChatSession> list(MutableLiveData<List<ChatSession>> liveData) {
        List<ChatSession> list = liveData.getValue();
        // A LiveData that has not been set yet reads as an empty list.
        return list != null ? list : new ArrayList<>();
    }

    // ---------------------------------------------------------------------------------------
    // The store

    private <T> MyBox<T> box(Class<T> cls) {
        IDBService db = ServiceManagerProxy.getService(IDBService.class);
        // Without the database service this gives null, and callers then skip the store.
        return db != null ? db.boxForCurUser(cls) : null;
    }

    /**
     * Stores the rows built from messages: each one's last message, type and state. The stored
     * messages of a row with no unread count as read.
     */
    private void store() {
        MyBox<ChatSessionDBBean> rows = box(ChatSessionDBBean.class);
        MyBox<ImMessageDBBean> messages = box(ImMessageDBBean.class);
        if (rows == null || messages == null) {
            return;
        }
        Set<String> read = new HashSet<>();
        List<ChatSessionDBBean> beans = new ArrayList<>();
        for (ChatSession session : sessions.values()) {
            // Only rows built from a message are stored; other rows live only in memory.
            if (!(session.getLastMessage() instanceof ImMessageDBBean)) {
                continue;
            }
            // This is a copy, so clearing the display-only fields leaves the shown row intact;
            // those fields are not stored.
            ImMessageDBBean last = ImMessageDBBean.copy((ImMessageDBBean) session.getLastMessage());
            last.setExtObj(null);
            last.setSpannableString(null);
            ChatSessionDBBean bean = new ChatSessionDBBean();
            bean.setSessionId(session.getSessionId());
            bean.setTimestamp(session.getTimestamp());
            bean.setLastMsg(JsonParser.toJson(last));
            bean.setSessionType(session.getType());
            bean.setStickTop(session.isStickTop());
            bean.setUnreadType(session.getUnreadType());
            bean.setUnreadCount(session.getUnreadCount());
            bean.setStrangerChat(session.isStrangerChat());
            bean.setMuted(session.isMuted());
            beans.add(bean);
            // A row with no unread makes its chat's stored received messages count as read.
            if (session.getUnreadCount() == 0) {
                read.add(last.getSessionId());
            }
        }
        // Every stored row is written again on each publish.
        rows.updateItems(beans, true);
        if (!read.isEmpty()) {
            messages.getAll(all -> {
                List<ImMessageDBBean> changed = new ArrayList<>();
                for (ImMessageDBBean message : all) {
                    // Messages the user sent never count as unread and are left as they are.
                    if (!message.isRead() && !message.isSendByMe() && read.contains(message.getSessionId())) {
                        message.setRead(true);
                        changed.add(message);
                    }
                }
                messages.updateItems(changed, false);
            });
        }
    }

    /** Deletes the stored rows and messages of these sessions. */
    private void deleteStored(Set<String> sessionIds) {
        if (sessionIds.isEmpty()) {
            return;
        }
        MyBox<ChatSessionDBBean> rows = box(ChatSessionDBBean.class);
        MyBox<ImMessageDBBean> messages = box(ImMessageDBBean.class);
        if (rows != null) {
            // Rows are deleted by their index, the session id.
            rows.deleteByIndexs(sessionIds);
        }
        if (messages != null) {
            messages.getAll(all -> {
                List<ImMessageDBBean> gone = new ArrayList<>();
                for (ImMessageDBBean message : all) {
                    if (sessionIds.contains(message.getSessionId())) {
                        gone.add(message);
                    }
                }
                messages.deleteItems(gone);
            });
        }
    }

    /**
     * Loads the stored rows and messages off the main thread, then builds the rows on it; the
     * session page shows its loading overlay meanwhile.
     */
    private void load() {
        MyBox<ChatSessionDBBean> rowBox = box(ChatSessionDBBean.class);
        MyBox<ImMessageDBBean> messageBox = box(ImMessageDBBean.class);
        if (rowBox == null || messageBox == null) {
            // With no store nothing is loaded, and the lists are published from the rows already
            // in memory.
            publish();
            return;
        }
        loading = true;
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.SHOW_SESSION_LOADING));
        YYTaskExecutor.execute(() -> {
            List<ChatSessionDBBean> rows = new ArrayList<>();
            List<ImMessageDBBean> messages = new ArrayList<>();
            // build() gets whatever the getAll callbacks have added by the time it is posted.
            rowBox.getAll(rows::addAll);
            messageBox.getAll(messages::addAll);
            YYTaskExecutor.postToMainThread(() -> build(rows, messages));
        });
    }

    private void build(List<ChatSessionDBBean> rows, List<ImMessageDBBean> messages) {
        Map<String, ImMessageDBBean> newest = new HashMap<>();
        Map<String, Integer> unread = new HashMap<>();
        for (ImMessageDBBean message : messages) {
            String sessionId = message.getSessionId();
            if (StringUtils.isEmpty(sessionId)) {
                continue;
            }
            ImMessageDBBean known = newest.get(sessionId);
            // Using >= lets a later message in the list win a tie in send time.
            if (known == null || message.getSendTime() >= known.getSendTime()) {
                newest.put(sessionId, message);
            }
            // Counts, per chat, the received messages that are not yet read.
            if (!message.isRead() && !message.isSendByMe()) {
                Integer count = unread.get(sessionId);
                unread.put(sessionId, count == null ? 1 : count + 1);
            }
        }
        for (ChatSessionDBBean row : rows) {
            ChatSession session = restore(row, newest.get(row.getSessionId()));
            if (session == null) {
                continue;
            }
            // A chat with a restored row is not replayed below.
            newest.remove(row.getSessionId());
            // A count from the stored messages overrides the row's stored count; if there is none,
            // the stored count stays.
            if (unread.containsKey(session.getSessionId())) {
                session.setUnreadCount(unread.get(session.getSessionId()));
            }
            sessions.put(session.getSessionId(), session);
        }
        for (ChatSession session : new ArrayList<>(sessions.values())) {
            // Single chat rows hear relation, blacklist and user changes through relationListener.
            if (session instanceof SingleChatSession2) {
                ((SingleChatSession2) session).bindListener(relationListener);
            }
        }
        // The chats with no stored row go to their presenters as their newest message, oldest
        // first; each presenter builds the rows of its kind.
        List<ImMessageDBBean> rest = new ArrayList<>(newest.values());
        // Oldest first, so the presenters see each chat's message in time order.
        Collections.sort(rest, (a, b) -> Long.compare(a.getSendTime(), b.getSendTime()));
        if (!rest.isEmpty()) {
            // One notification carrying every message goes to each presenter that listens.
            Notification replay = Notification.obtain(ImNotifyConst.ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE, rest);
            for (SessionItem item : itemManager.getDisplayConfig()) {
                if (item instanceof INotify) {
                    ((INotify) item).notify(replay);
                }
            }
            // Rows the presenters built take the unread counted from the stored messages, or 0
            // when there are none.
            for (ImMessageDBBean message : rest) {
                ChatSession session = sessions.get(message.getSessionId());
                if (session != null) {
                    Integer count = unread.get(message.getSessionId());
                    session.setUnreadCount(count == null ? 0 : count);
                }
            }
        }
        loading = false;
        publish();
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.HIDE_SESSION_LOADING));
    }

    /**
     * The row a stored row gives: built again from its type and last message (or newer, the
     * newest stored message of its chat), with its state; null when its type is not known.
     */
    private ChatSession restore(ChatSessionDBBean row, ImMessageDBBean newer) {
        SessionBean type = ChatSession.findSessionType(row.getSessionType());
        // Only rows of a known type, built from an ImMessageDBBean and with a stored last message,
        // can be restored.
        if (type == null || StringUtils.isEmpty(row.getLastMsg()) || type.getDataClass() != ImMessageDBBean.class) {
            return null;
        }
        ImMessageDBBean last;
        try {
            last = JsonParser.parseJsonObject(row.getLastMsg(), ImMessageDBBean.class);
        } catch (RuntimeException e) {
            MLog.error(TAG, "restore %s: %s", row.getSessionId(), e);
            return null;
        }
        if (last == null) {
            return null;
        }
        // The chat's newest stored message replaces the stored last message when it is later.
        if (newer != null && newer.getSendTime() > last.getSendTime()) {
            last = newer;
        }
        // The row's message counts as read; the row's unread comes from its count instead.
        last.setRead(true);
        ChatSession session;
        try {
            // Each such row class needs a public constructor that takes one ImMessageDBBean.
            session = (ChatSession) type.getBeanClass().getConstructor(ImMessageDBBean.class).newInstance(last);
        } catch (ReflectiveOperationException e) {
            MLog.error(TAG, "restore %s: %s", row.getSessionId(), e);
            return null;
        }
        session.setStickTop(row.isStickTop());
        session.setUnreadType(row.getUnreadType());
        // build() may replace this with the count from the stored messages.
        session.setUnreadCount(row.getUnreadCount());
        session.setStrangerChat(row.isStrangerChat());
        session.setMuted(row.isMuted());
        return session;
    }
}
