package com.yy.im.session;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.StringUtils;
import com.yy.im.model.ChatSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM KVO module: the session lists, each a LiveData of ChatSession items matched by session
 * id.
 */
public class ImModuleImpl implements ImModule {
    private final MutableLiveData<List<?>> mNormalSessions = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<List<?>> mStrangerSessions = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<List<?>> mGamePublicSessions = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<List<?>> mOfficialAccountSessions = new MutableLiveData<>(new ArrayList<>());

    @Override
    public LiveData<List<?>> getNormalChatSessions() {
        return mNormalSessions;
    }

    @Override
    public LiveData<List<?>> getStrangerSessions() {
        return mStrangerSessions;
    }

    @Override
    public LiveData<List<?>> getGamePublicChatSessions() {
        return mGamePublicSessions;
    }

    @Override
    public LiveData<List<?>> getOfficialAccountChatSessions() {
        return mOfficialAccountSessions;
    }

    /** The session sessionId in any of the lists, or null. */
    public ChatSession findSessionById(String sessionId) {
        for (MutableLiveData<List<?>> data : allLists()) {
            int at = indexOf(data.getValue(), sessionId);
            if (at >= 0) {
                return (ChatSession) data.getValue().get(at);
            }
        }
        return null;
    }

    @Override
    public void deleteSession(String sessionId) {
        for (MutableLiveData<List<?>> data : allLists()) {
            int at = indexOf(data.getValue(), sessionId);
            if (at >= 0) {
                List<Object> list = new ArrayList<>(data.getValue());
                list.remove(at);
                publish(data, list);
            }
        }
    }

    @Override
    public void updateSession(Object session) {
        put(mNormalSessions, session);
    }

    @Override
    public void updateStrangerSession(Object session) {
        put(mStrangerSessions, session);
    }

    @Override
    public void updateGamePublicSession(Object session) {
        put(mGamePublicSessions, session);
    }

    @Override
    public void updateOfficialAccountSession(Object session) {
        put(mOfficialAccountSessions, session);
    }

    private List<MutableLiveData<List<?>>> allLists() {
        List<MutableLiveData<List<?>>> lists = new ArrayList<>(4);
        lists.add(mNormalSessions);
        lists.add(mStrangerSessions);
        lists.add(mGamePublicSessions);
        lists.add(mOfficialAccountSessions);
        return lists;
    }

    private void put(MutableLiveData<List<?>> data, Object session) {
        if (!(session instanceof ChatSession)) {
            return;
        }
        List<Object> list = new ArrayList<>(data.getValue());
        int at = indexOf(list, ((ChatSession) session).getSessionId());
        if (at >= 0) {
            list.set(at, session);
        } else {
            list.add(0, session);
        }
        publish(data, list);
    }

    private static int indexOf(List<?> list, String sessionId) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Object item = list.get(i);
                if (item instanceof ChatSession && StringUtils.equals(((ChatSession) item).getSessionId(), sessionId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static void publish(MutableLiveData<List<?>> data, List<?> list) {
        if (YYTaskExecutor.isMainThread()) {
            data.setValue(list);
        } else {
            data.postValue(list);
        }
    }
}
