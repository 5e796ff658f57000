/*
 * Builds and owns the fixed set of session items for the chat list and routes work to them.
 * initItems creates each presenter, appends it to the list, then attaches it with the shared
 * Environment and the callback given to the constructor, so lookups find nothing until initItems
 * has run. findItemByBeanClass picks the item for a data class by scanning that list.
 * onDataUpdated passes list changes to every item in the same order.
 */
package com.yy.im.session;

import android.view.View;

import com.yy.framework.core.Environment;
import com.yy.framework.core.Notification;
import com.yy.im.model.ChatSession;
import com.yy.im.session.bean.SessionBean;
import com.yy.im.session.bean.SessionConfig;
import com.yy.im.session.presenter.AdSessionPresenter;
import com.yy.im.session.presenter.BaseSessionPresenter;
import com.yy.im.session.presenter.BbsNoticeSessionPresenter;
import com.yy.im.session.presenter.ChannelEntrancePresenter;
import com.yy.im.session.presenter.ChannelNoticePresenter;
import com.yy.im.session.presenter.CommonMsgPushPresenter;
import com.yy.im.session.presenter.ContactSessionPresenter;
import com.yy.im.session.presenter.DefaultSessionPresenter;
import com.yy.im.session.presenter.FollowGuideItem;
import com.yy.im.session.presenter.GamePublicSessionPresenter;
import com.yy.im.session.presenter.GamePushSessionPresenter;
import com.yy.im.session.presenter.LikeMeSessionPresenter;
import com.yy.im.session.presenter.OfficialAccountSessionPresenter;
import com.yy.im.session.presenter.SameCityItem;
import com.yy.im.session.presenter.SingleChatSessionPresenter;
import com.yy.im.session.presenter.SingleSessionPresenter;
import com.yy.im.session.presenter.StrangerSessionPresenter;
import com.yy.im.session.presenter.SystemNoticeItem;
import com.yy.im.session.presenter.WhoHasSeenMeSessionPresenter;

import java.util.ArrayList;
import java.util.List;

public class SessionItemManager {

    public SessionItemManager(SessionItem.SessionItemCallback callback) {
        this.callback = callback;
    }

    /**
     * Field initializers run before the constructor body, so this null is overwritten by the
     * constructor argument before any method can read it.
     */
    private SessionItem.SessionItemCallback callback = null;

    /**
     * Starts with room for seven entries but initItems adds eighteen, so the list grows. List
     * order decides which item wins a lookup and the order in which items receive onDataUpdated.
     */
    private List<SessionItem> items = new ArrayList<SessionItem>(7);

    /**
     * Fallback returned by findItemByBeanClass on a miss, so a caller with a non-null class always
     * gets an item back. This one shared instance is never attached.
     */
    private NullSessionItem emptyItem = new NullSessionItem();

    /**
     * No-op item: every id is 0, a click does nothing, and both bean info and display config are
     * null. It is not in items, so it is never matched and never receives data updates.
     */
    private static final class NullSessionItem extends BaseSessionPresenter {

        @Override
        public void notify(Notification notification) {

        }

        @Override
        public long getSessionId3(ChatSession session) {
            return 0;
        }

        @Override
        public void onItemClick(ChatSession data, View view, int position, int viewType) {

        }

        @Override
        public SessionBean getBeanInfo() {
            return null;
        }

        @Override
        public SessionConfig getDisplayConfig() {
            return null;
        }
    }

    /**
     * Each item is added to the list before its attach runs. FollowGuideItem's attach may post a
     * notification and register listeners at once. A second call would append a second set of
     * items, and lookups would still return the first set.
     */
    public void initItems(Environment env){
        SingleChatSessionPresenter singleChatSessionPresenter = new SingleChatSessionPresenter();
        items.add(singleChatSessionPresenter);
        singleChatSessionPresenter.attach(env, callback);
        FollowGuideItem item3= new FollowGuideItem();
        items.add(item3);
        item3.attach(env, callback);
        StrangerSessionPresenter strangerSessionPresenter = new StrangerSessionPresenter();
        items.add(strangerSessionPresenter);
        strangerSessionPresenter.attach(env, callback);
        AdSessionPresenter adSessionPresenter = new AdSessionPresenter();
        items.add(adSessionPresenter);
        adSessionPresenter.attach(env, callback);
        ChannelNoticePresenter channelNoticePresenter = new ChannelNoticePresenter();
        items.add(channelNoticePresenter);
        channelNoticePresenter.attach(env, callback);
        SingleSessionPresenter singleSessionPresenter = new SingleSessionPresenter();
        items.add(singleSessionPresenter);
        singleSessionPresenter.attach(env, callback);
        ChannelEntrancePresenter channelEntrancePresenter = new ChannelEntrancePresenter();
        items.add(channelEntrancePresenter);
        channelEntrancePresenter.attach(env, callback);
        GamePublicSessionPresenter gamePublicSessionPresenter = new GamePublicSessionPresenter();
        items.add(gamePublicSessionPresenter);
        gamePublicSessionPresenter.attach(env, callback);
        SystemNoticeItem systemNoticeItem = new SystemNoticeItem();
        items.add(systemNoticeItem);
        systemNoticeItem.attach(env, callback);
        BbsNoticeSessionPresenter bbsNoticeSessionPresenter = new BbsNoticeSessionPresenter();
        items.add(bbsNoticeSessionPresenter);
        bbsNoticeSessionPresenter.attach(env, callback);
        SameCityItem sameCityItem = new SameCityItem();
        items.add(sameCityItem);
        sameCityItem.attach(env, callback);
        OfficialAccountSessionPresenter officialAccountSessionPresenter = new OfficialAccountSessionPresenter();
        items.add(officialAccountSessionPresenter);
        officialAccountSessionPresenter.attach(env, callback);
        DefaultSessionPresenter defaultSessionPresenter = new DefaultSessionPresenter();
        items.add(defaultSessionPresenter);
        defaultSessionPresenter.attach(env, callback);
        GamePushSessionPresenter gamePushSessionPresenter = new GamePushSessionPresenter();
        items.add(gamePushSessionPresenter);
        gamePushSessionPresenter.attach(env, callback);
        CommonMsgPushPresenter commonMsgPushPresenter = new CommonMsgPushPresenter();
        items.add(commonMsgPushPresenter);
        commonMsgPushPresenter.attach(env, callback);
        ContactSessionPresenter contactSessionPresenter = new ContactSessionPresenter();
        items.add(contactSessionPresenter);
        contactSessionPresenter.attach(env, callback);
        LikeMeSessionPresenter likeMeSessionPresenter = new LikeMeSessionPresenter();
        items.add(likeMeSessionPresenter);
        likeMeSessionPresenter.attach(env, callback);
        WhoHasSeenMeSessionPresenter whoHasSeenMeSessionPresenter = new WhoHasSeenMeSessionPresenter();
        items.add(whoHasSeenMeSessionPresenter);
        whoHasSeenMeSessionPresenter.attach(env, callback);
    }

    /**
     * A null class returns null, unlike a miss, which returns emptyItem. Items are checked in list
     * order by identity of Class objects, so a subclass of a bean class does not match, and items
     * whose bean info is null are skipped. For example, before initItems has run, any non-null
     * class yields emptyItem.
     */
    public  SessionItem findItemByBeanClass(Class clazz){
        if(clazz == null) return null;
        for(SessionItem item:items){
            SessionBean bean = item.getBeanInfo();
            if(bean!=null && bean.getBeanClass() == clazz){
                return item;
            }
        }
        return emptyItem;
    }

    /**
     * Returns the live item list rather than a copy, so a caller's changes to it affect later
     * lookups and updates.
     */
    public List<SessionItem> getDisplayConfig(){
        return items;
    }

    /**
     * Null entries are skipped, and every item receives the same old and new lists.
     */
    public void onDataUpdated(List<ChatSession> oldList, List<ChatSession> newList){
        for (SessionItem item: items){
            if (item != null) {
                item.onDataUpdated(oldList, newList);
            }
        }
    }
}
