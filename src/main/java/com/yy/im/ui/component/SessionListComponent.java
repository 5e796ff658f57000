/*
 * Builds the chat session list screen from a data-binding layout and connects a ChatListModel to
 * the session LiveData. Click handlers turn raw list positions into data indices by subtracting
 * header views. A normal click opens and reports the session and marks it read; in edit mode
 * (updatesPaused true) it toggles the session's selection instead. A visibility LiveData and the
 * scroll listener drive two jobs, each limited to once per second: reporting the items in view and
 * prefetching their users' online state. setEditMode freezes the adapter, selects every item, and
 * on exit may delete the selected stranger sessions through ImModule.
 */
package com.yy.im.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ISessionMsgUIMapper;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.notify.NotificationIdDef;
import com.yy.base.utils.FP;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.StringUtils;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.channel.base.bean.MyJoinChannelItem;
import com.yy.im.ImNotifyConst;
import com.yy.im.R;
import com.yy.im.binding.PullListBinding;
import com.yy.im.listener.GenericDataListener;
import com.yy.im.listener.ItemClickListener;
import com.yy.im.listener.ShowHideView;
import com.yy.im.localpush.PushTypeResolver;
import com.yy.im.model.ChannelChatSession;
import com.yy.im.model.ChannelSessionData;
import com.yy.im.model.ChatSession;
import com.yy.im.model.BbsNoticeSession;
import com.yy.im.model.GameChatSession;
import com.yy.im.model.GamePublicSession;
import com.yy.im.model.GamePushChatSession;
import com.yy.im.model.LikeMeSession;
import com.yy.im.model.OfficialAccountSession;
import com.yy.im.model.SingleChatSession2;
import com.yy.im.model.StrangerEntranceSession;
import com.yy.im.model.WhoHasSeenMeSession;
import com.yy.im.report.ImReport;
import com.yy.im.report.LikeMeReporter;
import com.yy.im.session.guide.GuideOverlay;
import com.yy.im.stat.EntranceStat;
import com.yy.im.ui.adapter.ChatListModel;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SessionListComponent implements ShowHideView, ChatListModel.SessionItemClickListener {
    private View rootView;

    private PullToRefreshListView listView;
    private ChatListModel sessionAdapter;
    /**
     * Passed unchanged to ImModule's click and long-click handlers so the module can tell which
     * list the event came from.
     */
    private int listType;
    /**
     * Created at most once, in onSessionClick; it is dismissed on hide but never reset to null
     * here, so no second overlay is created.
     */
    private GuideOverlay guide;
    private ViewGroup guideContainer;
    private LiveData<Boolean> visibleState;
    /**
     * Time of the last hide event, used to drop hide events that come within one second of the one
     * before.
     */
    private long lastStateTime = 0;

    public SessionListComponent(Context context,
                                ViewGroup parent,
                                ItemClickListener itemClicked,
                                MutableLiveData<List<ChatSession>> liveData,
                                GenericDataListener longClickListener,
                                ISessionMsgUIMapper sessionMsgUIMapper,
                                int listType,
                                ViewGroup guideContainer) {
        this(context, parent, itemClicked, liveData, longClickListener, sessionMsgUIMapper, listType);
        // The guide container is only set here, so a component built with the shorter constructor
        // never shows the guide overlay.
        this.guideContainer = guideContainer;
    }

    public SessionListComponent(Context context,
                                ViewGroup parent,
                                ItemClickListener itemClicked,
                                MutableLiveData<List<ChatSession>> liveData,
                                GenericDataListener longClickListener,
                                ISessionMsgUIMapper sessionMsgUIMapper,
                                int listType) {
        this.listType = listType;

        //获取databinding view
        PullListBinding view = (PullListBinding) DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.im_session_list, parent, false);

        //创建listview对应的adapter model
        Map<Integer, Integer> layoutIdMap;
        if (sessionMsgUIMapper != null) {
            // Without a mapper the adapter model gets an empty layout map.
            layoutIdMap = sessionMsgUIMapper.getLayoutIds();
        } else {
            layoutIdMap = new HashMap<>();
        }
        sessionAdapter = new ChatListModel(liveData, layoutIdMap);

        view.setModel(sessionAdapter);
        rootView = view.getRoot();

        //item click事件定义
        listView = view.listView;
        // Pull-to-refresh is turned off; the wrapper is used only for its inner ListView.
        listView.setPullToRefreshEnabled(false);
        ((ListView) listView.getRefreshableView())
                .setSelector(ResourceUtils.getDrawable(R.drawable.bg_item_transparent_selector));
        ((ListView) listView.getRefreshableView())
                .setOnScrollListener(scrollListener);
        ((ListView) listView.getRefreshableView())
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Taps on header views are ignored; with one header, list position 3
                        // becomes data index 2.
                        if (position < ((ListView) listView.getRefreshableView())
                                .getHeaderViewsCount()) {
                            return;
                        }
                        int pos = position - ((ListView) listView.getRefreshableView())
                                .getHeaderViewsCount();
                        // In edit mode the adapter's frozen items are read, because the LiveData
                        // may have moved on while the screen stays paused; otherwise the latest
                        // LiveData value is used.
                        List<ChatSession> data = sessionAdapter.updatesPaused.get() ? sessionAdapter.getItems() : liveData.getValue();
                        if (FP.empty(data) || pos >= FP.size(data))
                            return;
                        ChatSession session = data.get(pos);
                        // In edit mode a tap only toggles the tag and the selection; it does not
                        // open the session or change its unread count.
                        if (sessionAdapter.updatesPaused.get()) {
                            if (session.isShowTag()) {
                                selectedSessions.remove(session);
                            } else {
                                selectedSessions.add(session);
                            }
                            session.setShowTag(!session.isShowTag());

                            return;
                        }
                        if (itemClicked != null) {
                            // The click is reported only for sessions with unread messages, and
                            // this check must run before the count is set to 0 below.
                            if (session.getUnreadCount() > 0) {
                                ImReport.SessionClickReporter.reportItemClick(session);
                            }
                            itemClicked.onItemClick(view, session, pos);
                            session.setFirstShow(false);
                            ((ImModule) KvoModuleManager.getModule(ImModule.class)).handleClickItem(session , view , pos , listType);
                            //设session未读数为0
                            session.setUnreadCount(0);
                            // Posted after the unread count is cleared, so listeners see the read
                            // state.
                            NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.notifIdSeventh));

                            // A bulletin-board notice session also sends two extra notifications
                            // to mark those notices as read.
                            if (session instanceof BbsNoticeSession) {
                                NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationIdDef.BBS_NOTICE_READ_ALL_MSG));
                                NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationIdDef.BBS_SQUARE_NOTICE_CLEAR));
                            }
                        }
                    }
                });
        ((ListView) listView.getRefreshableView())
                .setOnItemLongClickListener((adapterView, itemView, position, id) -> {
                    // Indexes into the LiveData value; returning true consumes the long press even
                    // when it falls on a header or outside the data.
                    int pos = position - ((ListView) listView.getRefreshableView())
                            .getHeaderViewsCount();
                    List<ChatSession> data = liveData.getValue();
                    if(position < ((ListView) listView.getRefreshableView())
                            .getHeaderViewsCount() || FP.empty(data) || pos >= data.size())
                        return true;
                    // The listener is only checked for null; the long press itself is handled by
                    // ImModule.
                    if(longClickListener != null) {
                        ChatSession sessions = data.get(pos);
                        ImReport.SessionClickReporter.reportItemLongClick(sessions);
                        ((ImModule) KvoModuleManager.getModule(ImModule.class)).handleLongClickItem(sessions , itemView , pos , listType);
                    }
                    return true;
                });

        // For mapper type 0 the list height is recomputed on each data change, so the list can be
        // laid out at its full content height.
        if (sessionMsgUIMapper != null && sessionMsgUIMapper.getType() == 0) {
            liveData.observeForever(new Observer<List<ChatSession>>() {
                public void onDataChanged(@Nullable List<ChatSession> chatSessions) {
                    updateListHeight();
                }

                @Override
                public void onChanged(@Nullable List<ChatSession> chatSessions) {
                    onDataChanged(chatSessions);
                }
            });
        }

        sessionAdapter.setSessionItemClickListener(this);
    }

    private int lastAdapterCount = 0;
    private void updateListHeight() {
        ListAdapter listAdapter = ((ListView) listView.getRefreshableView()).getAdapter();
        if (null == listAdapter) {
            return;
        }

        // Nothing is measured unless the item count differs from the last measured count, so rows
        // whose content changes but whose count stays the same do not resize the list.
        if (lastAdapterCount == listAdapter.getCount()) {
            return;
        }
        lastAdapterCount = listAdapter.getCount();

        int totalHeight = 0;

        for (int i = 0,len = listAdapter.getCount(); i < len; i++) {
            // Each row is built with no recycled view and measured unbounded, so the sum is the
            // full natural height of all rows.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Rows plus the gaps between them: three 100px rows with a 2px divider give 300 + 2 * 2 =
        // 304px.
        params.height = totalHeight
                + (((ListView) listView.getRefreshableView()).getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public void observeState(LiveData<Boolean> visibleState) {
        this.visibleState = visibleState;
        // A forever observer stays registered for the life of the source, and a new one is added
        // on each call of this method.
        this.visibleState.observeForever(aBoolean -> {
            if (Boolean.FALSE.equals(aBoolean)) {
                if (guide != null) {
                    guide.dismiss();
                }
            }
            if(Boolean.FALSE.equals(aBoolean)) {
                // Within one second of the previous hide the report is skipped, but the timestamp
                // still moves on, so a run of rapid hides keeps being skipped. Hides at 0s, 0.5s
                // and 1.2s report only at 0s.
                if(System.currentTimeMillis() - lastStateTime < 1000) {
                    lastStateTime = System.currentTimeMillis();
                    return;
                }
                lastStateTime = System.currentTimeMillis();
                reportVisibleItems(((ListView) listView.getRefreshableView())
                        .getFirstVisiblePosition(),
                        ((ListView) listView.getRefreshableView())
                                .getLastVisiblePosition(), ((ListView) listView.getRefreshableView()).getHeaderViewsCount());
            } else {
                // On becoming visible, online state is fetched for the rows on screen, with no
                // time limit.
                prefetchOnlineState(((ListView) listView.getRefreshableView())
                        .getFirstVisiblePosition(),
                        ((ListView) listView.getRefreshableView())
                                .getLastVisiblePosition(), ((ListView) listView.getRefreshableView()).getHeaderViewsCount(), ((ListView) listView.getRefreshableView()).getFooterViewsCount());
            }
        });
    }

    @Override
    public View getView() {
        return rootView;
    }

    public PullToRefreshListView getListView() {
        return listView;
    }

    @Override
    public void onShow() {
        if (sessionAdapter != null) {
            // Subscribes the adapter again so it picks up data posted while it was hidden.
            sessionAdapter.attach();
        }
    }

    @Override
    public void onHide() {
        if (sessionAdapter != null) {
            // Stops the adapter's updates while hidden; the last list stays on screen.
            sessionAdapter.unregister();
        }
    }

    @Override
    public void onSessionClick(View view, ChatSession session, int position) {
        //只在页面可见的时候才上报
        if (visibleState != null && Boolean.TRUE.equals(visibleState.getValue())) {
            reportSessionShow(session);

            // Posted to the view so the guide check runs after the current layout pass. Visibility
            // is checked again because it may have changed by then.
            view.post(() -> {
                //session不为null
                if (session != null) {
                    // The guide appears only for the top row with at least 10 unread messages, for
                    // example position 0 with 12 unread.
                    if (position == 0 && session.getUnreadCount() >= 10
                            && guideContainer != null
                            && Boolean.TRUE.equals(visibleState.getValue())
                            && guide == null) {
                        guide = new GuideOverlay(guideContainer, view);
                        guide.show();
                    }
                }
            });
        }
    }

    private void reportSessionShow(ChatSession session) {
        // The first matching instanceof branch decides how a session is reported; sessions of
        // other types report nothing.
        if (session instanceof GamePublicSession) {
            GamePublicSession gamePublicSession = (GamePublicSession) session;
            boolean gamePublicShow = ((ImModule) KvoModuleManager.getModule(ImModule.class)).getShowGamePublicEntrance();
            // 2 when the game public entrance is shown, else 1.
            int reportType = gamePublicShow ? 2 : 1;
            if ((gamePublicSession.getData() != null)) {
                int fromType = gamePublicSession.getData().getJumpType();
                String gameId = gamePublicSession.getData().getReserve1();
                String publicId = gamePublicSession.getData().getReserve3();

                int sessionType = 1;
                EntranceStat.GameEntranceReporter.reportShow(gameId, publicId, String.valueOf(sessionType), gamePublicShow, reportType, fromType);
            }
        } else if (session instanceof OfficialAccountSession) {
            boolean officialAccount = ((ImModule) KvoModuleManager.getModule(ImModule.class)).getShowOfficialAccountEntrance();
            int reportType = officialAccount ? 2 : 1;

            ImMessageDBBean messageDBBean = ((OfficialAccountSession) session).getData();
            if ((messageDBBean != null)) {
                int fromType = messageDBBean.getJumpType();
                String jid = messageDBBean.getExtra();
                String channelType = messageDBBean.getReserveInt1() + "";
                //reserveInt1为3时塞reserve1
                //其他的塞reserve5
                if (messageDBBean.getReserveInt1() == 3) {
                    jid = messageDBBean.getReserve1();
                } else {
                    jid = messageDBBean.getReserve5();
                }

                // A type 3 channel with unread messages is reported as type 5 with the entrance
                // flag forced to false; reserveInt1 equal to 3 and 2 unread gives reportType 5.
                if (channelType.equals("3") && session.getUnreadCount() > 0) {
                    reportType = 5;
                    officialAccount = false;
                }

                EntranceStat.GameEntranceReporter.reportShow(jid, messageDBBean.getExtra(), channelType, officialAccount, reportType, fromType);
            }
        } else if (session instanceof GameChatSession) {
            GameChatSession gameChatSession = (GameChatSession) session;
            String type = "5";
            // Message type is "5" by default and "6" when the data's from type is 2.
            if(gameChatSession.getData().getFromType() == 2) {
                type = "6";
            }
            HiidoStatis.reportEventNow(HiidoEvent.obtain().eventId("20023781")
                    .put("function_id", "message_show")
                    .put("message_type", type)
                    .put("message_id", gameChatSession.getData().getReserve3())
                    .put("message_uit_amount_unread", String.valueOf(session.getUnreadCount()))
                    .put("is_include_no_action_strategy", "0"));
        } else if (session instanceof GamePushChatSession) {
            GamePushChatSession gamePushChatSession = (GamePushChatSession) session;
            ImMessageDBBean messageDBBean = gamePushChatSession.getData();
            // A session without a data bean has nothing to report.
            if (messageDBBean == null) {
                return;
            }
            String type = String.valueOf(PushTypeResolver.getPushType(messageDBBean.getReserve1()));
            String isAnchor = messageDBBean.getReserve5();
            // Reserve5 holding a true value overrides the resolved push type with "7".
            if(StringUtils.isNotEmpty(isAnchor) && StringUtils.safeParseBoolean(isAnchor)) {
                type = "7";
            }
            HiidoStatis.reportEventNow(HiidoEvent.obtain().eventId("20023781")
                    .put("function_id", "message_show")
                    .put("message_type", type)
                    .put("message_id", gamePushChatSession.getData().getReserve3()) //reserve3是messageId
                    .put("message_uit_amount_unread", String.valueOf(session.getUnreadCount()))
                    .put("is_include_no_action_strategy", "0"));
        } else if (session instanceof LikeMeSession) {
            LikeMeSession likeMeSession = (LikeMeSession) session;
            LikeMeReporter.reportShow(likeMeSession);
        } else if (session instanceof SingleChatSession2) {
            // A single chat sends two reports: one through ImReport with the show type from
            // getSessionShowType, and one event whose no-action flag is "1" only when strategyType
            // is above 0.
            ImReport.SessionClickReporter.reportSingleChatShow(session.getUid(),
                    session.getUnreadCount(), getSessionShowType((SingleChatSession2) session));
            HiidoStatis.reportEventNow(HiidoEvent.obtain()
                    .eventId("20023781")
                    .put("function_id", "message_show")
                    .put("message_type", "2")
                    .put("message_uit_amount_unread", String.valueOf(session.getUnreadCount()))
                    .put("is_include_no_action_strategy", ((SingleChatSession2) session).getStrategyType() > 0 ? "1" : "0")
                    .put("new_guide_strategy_type", String.valueOf(((SingleChatSession2) session).getNewGuideStrategyType())));
        } else if (session instanceof StrangerEntranceSession) {
            HiidoStatis.reportEventNow(HiidoEvent.obtain()
                    .eventId("20023781")
                    .put("function_id", "message_show")
                    .put("message_type", "9")
                    .put("message_uit_amount_unread", String.valueOf(session.getUnreadCount()))
                    .put("is_include_no_action_strategy", "0"));
        } else if (session instanceof WhoHasSeenMeSession) {
            HiidoStatis.reportEventNow(HiidoEvent.obtain()
                    .eventId("20023781")
                    .put("function_id", "message_show")
                    .put("message_type", "10")
                    .put("message_uit_amount_unread", String.valueOf(session.getUnreadCount())));
        } else if (session instanceof ChannelChatSession){
            ChannelSessionData info = (ChannelSessionData)session.getData();
            MyJoinChannelItem item;
            if(info != null && (item = info.getChannelItem()) != null) {
                // Only channel items whose source equals this fixed value produce the group show
                // event.
                if(item.source.equals("hago.game")) {
                    HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20028823")
                            .put("function_id", "game_group_imtab_show")
                            .put("gameid", item.indieGameId));
                }
            }
        }
    }

    /**
     * A positive strategyType is returned as it is; otherwise the new-guide type maps 1 to 4, 2 to
     * 5 and 3 to 3. Strategy 0 with new-guide 2 gives 5, and any other new-guide value leaves the
     * original value of 0 or below.
     */
    private int getSessionShowType(SingleChatSession2 chatSession) {
        int strategyType = chatSession.getStrategyType();
        if (strategyType <= 0) {
            switch (chatSession.getNewGuideStrategyType()) {
                case 1:
                    strategyType = 4;
                    break;
                case 2:
                    strategyType = 5;
                    break;
                case 3:
                    strategyType = 3;
                    break;
            }
        }
        return strategyType;
    }

    private long lastScrollTime = 0;
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Work is done only when scrolling stops; the same one-second rule as in observeState
            // applies, and the timestamp is reset even when a report is skipped.
            if(scrollState == SCROLL_STATE_IDLE) {
                //只有滑动停止的时候才上报，1秒内只上报一次
                if(System.currentTimeMillis() - lastScrollTime < 1000) {
                    lastScrollTime = System.currentTimeMillis();
                    return;
                }
                lastScrollTime = System.currentTimeMillis();
                reportVisibleItems(view.getFirstVisiblePosition(),
                        view.getLastVisiblePosition(), ((ListView) listView.getRefreshableView()).getHeaderViewsCount());

                prefetchOnlineState(view.getFirstVisiblePosition(),
                        view.getLastVisiblePosition(), ((ListView) listView.getRefreshableView()).getHeaderViewsCount(), ((ListView) listView.getRefreshableView()).getFooterViewsCount());
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Converts visible ListView positions to data indices and reports each one. With one header,
     * first 0 and last 5, indices 0 to 4 are reported.
     */
    private void reportVisibleItems(int firstVisibleItem, int lastVisibleItem, int headerCount) {
        int start = 0;
        // A last position below 0 means no rows are laid out, so nothing is reported.
        if(lastVisibleItem >= 0) {
            //第一个item区域有header
            if(firstVisibleItem > headerCount) {
                //去掉header
                start = firstVisibleItem - headerCount;
            }
            lastVisibleItem -= headerCount;
            // Nothing is reported unless both ends fall inside the adapter's items; a footer
            // counted in the last position pushes it past the end and drops the whole range.
            if(start >= 0 && lastVisibleItem >= 0 && start < sessionAdapter.getItems().size() && lastVisibleItem < sessionAdapter.getItems().size()){
                for(int position = start ; position < lastVisibleItem + 1 ; position++) {
                    ImReport.SessionClickReporter.reportItemVisible(sessionAdapter.getItems().get(position));
                }
            }
        }
    }

    /**
     * Same index conversion as reportVisibleItems, but collects the sessions and asks ImModule for
     * their users' online state.
     */
    private void prefetchOnlineState(int firstVisibleItem, int lastVisibleItem, int headerCount, int footerCount) {
        int start = 0;
        List<ChatSession> sessionList = new ArrayList<>();
        if(lastVisibleItem >= 0) {
            if(firstVisibleItem > headerCount) {
                start = firstVisibleItem - headerCount;
            }
            lastVisibleItem -= headerCount;
            //可能有footView
            if(lastVisibleItem == sessionAdapter.getItems().size()) {
                lastVisibleItem -= footerCount;
            }
            if(start >= 0 && lastVisibleItem >= 0 && start < sessionAdapter.getItems().size() && lastVisibleItem < sessionAdapter.getItems().size()){
                for(int position = start ; position < lastVisibleItem + 1 ; position++) {
                    sessionList.add(sessionAdapter.getItems().get(position));
                }
            }
            ((ImModule) KvoModuleManager.getModule(ImModule.class)).getUserOnlineState(sessionList);
        }
    }


    /**
     * Edit-mode selection, filled with every item on entry and changed by taps; remove relies on
     * the sessions' equals.
     */
    private List<ChatSession> selectedSessions = new LinkedList<>();

    public void setEditMode(boolean on, boolean isStrangerEntrance) {

        if (on) {
            // Entering edit mode starts with every current item tagged and selected, so taps
            // deselect rather than select.
            selectedSessions.clear();
            for (ChatSession sess : sessionAdapter.getItems()) {
                sess.setShowTag(true);
                selectedSessions.add(sess);
            }
        }
        // The pause flag is set before the subscriptions change, so no refresh slips in between;
        // release and register then drop or restore the adapter's sources.
        sessionAdapter.updatesPaused.set(on);
        if (sessionAdapter.updatesPaused.get()) {
            sessionAdapter.release();
        } else {
            sessionAdapter.register();
        }

        if (!on){
            //退出编辑态时删除选中的陌生人会话
            if (isStrangerEntrance){
                // The list holds session ids, taken from the sessions still selected when edit
                // mode ends.
                List<String> userIds = new ArrayList(selectedSessions.size());
                for (ChatSession sess : selectedSessions) {
                    userIds.add(sess.getSessionId());
                }
                ((ImModule) KvoModuleManager.getModule(ImModule.class)).deleteStrangerSessions(userIds);
            }else {
                // Only the non-stranger path clears the selection here; after stranger deletion
                // the list keeps its entries until the next edit session starts afresh.
                selectedSessions.clear();
            }
        }
    }

    public List<ChatSession> getSelectedSessions() {
        // Returns the live selection list itself, which later edit-mode calls and taps go on
        // changing.
        return selectedSessions;
    }
}
