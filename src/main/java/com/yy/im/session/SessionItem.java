/*
 * Contract that each kind of row in the chat session list implements. It supplies an id, a view
 * type, display settings and the SessionBean that SessionItemManager.findItemByBeanClass checks
 * against a class to pick the handling item. Each implementer must write click and long-click
 * handling. The lifecycle and data hooks have empty defaults, so an item overrides only the events
 * it cares about. The nested callback works the other way, letting an item add, remove, move, look
 * up or refresh sessions in the list that owns it.
 */
package com.yy.im.session;

import android.view.View;

import com.yy.appbase.data.SubAccountDBBean;
import com.yy.appbase.data.UserOnlineDBBean;
import com.yy.im.listener.RelationActionListener;
import com.yy.im.localpush.LocalPushController;
import com.yy.im.model.ChatSession;
import com.yy.im.model.ChatSessionBase;
import com.yy.im.session.bean.SessionBean;
import com.yy.im.session.bean.SessionConfig;

import java.util.List;

/**
 * 提供展示会话的接口，不同的类型的会话实现该接口
 */
public interface SessionItem {

    /**
     * 返回会话的标识
     */
    long getSessionId3(ChatSession data);

    /**
     * 显示相关
     */
    SessionConfig getDisplayConfig();

    /**
     * 返回当前会话view的类型
     */
     int  getViewType(ChatSession data);


    /**
     * 对应的消息类型
     */
    SessionBean getBeanInfo();

    /**
     * 当消息更新后 方便业务对自身引用更新
     */
    default void onDataUpdated(List<ChatSession> oldList, List<ChatSession> newList) {
    }

    default void  onResume(){}

    default void  onPause(){}

    void onItemClick(ChatSession data, View view, int position, int viewType);

    void onItemLongClick(ChatSession data, View view, int position, int viewType);

    default void onUserOnlineChanged(ChatSession sessionBase, UserOnlineDBBean data) {
    }

    /**
     * Both isRemovable and isSticky default to false, so a session can be removed or pinned only
     * when its item overrides them.
     */
    default boolean isRemovable(ChatSession data){
        return  false;
    }

    default void onItemRemoved(ChatSession data){}

    default boolean isSticky(ChatSession data){
        return false;
    }

    default void onDestroy() {
    }

    default void onStop() {
    }


    /**
     * SessionItemManager.initItems passes this, with the Environment, to each item's attach,
     * giving the items write access to the session list.
     */
    interface SessionItemCallback{
        void updateSession(ChatSession sessionBase);
        //添加会话
        void addSession(ChatSession data);
        // 删除会话
        void removeSession(ChatSession data);

        //根据id清除会话未读
        void removeSessionById(String uid);

        void topSession(ChatSession sessionBase);

        void refreshSession(ChatSession data);

        ChatSession findSessionById(String id2);

        void onSubAccountsLoaded(final List<SubAccountDBBean> accounts);

        boolean isLoading();

        boolean isEmpty();

        void setSessionChecked(ChatSession session, boolean isChecked);

        void setExtraItems(List<Object> items);

        RelationActionListener getSessionDataSource();

        void dismissSession(ChatSession session);

        void insertSession(ChatSessionBase session, int position);

        LocalPushController getSessionConfig();

    }
}
