/*
 * Builds the chat session list page: a vertical root holding a hidden title bar, a content area
 * with the session ListView, and a loading layout. It keeps the ListView's header strip in step
 * with LiveData from the session, suggested-friend and channel-group view models. Observers
 * registered in onAttach and removed in onDetached feed updateSessionData, which decides which
 * header views show from the session state and the suggested-friend count. Until the loading view
 * has been hidden, updates are parked in a pending slot and replayed when hideLoadingTask runs.
 * The hasHideLoading flag links the loading tasks to the updates, and only resetWhenAccountChange
 * clears it.
 */
package com.yy.im.ui.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.kvo.CheckStatus;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.ui.widget.bar.SimpleTitleBar;
import com.yy.appbase.ui.widget.status.LoadingStatusLayout;
import com.yy.base.logger.MLog;
import com.yy.base.memoryrecycle.views.YYLinearLayout;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.FP;
import com.yy.base.utils.NotificationsUtils;
import com.yy.base.utils.ResolutionUtils;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.SettingFlags;
import com.yy.base.utils.TimeUtils;
import com.yy.hiyo.im.IChatSessionPage;
import com.yy.hiyo.im.base.ITitleBarListener;
import com.yy.hiyo.im.base.SuggestFriendData;
import com.yy.im.R;
import com.yy.im.compress.ImFeatureSwitch;
import com.yy.im.listener.GenericDataListener;
import com.yy.im.listener.ItemClickListener;
import com.yy.im.listener.ShowHideView;
import com.yy.im.model.ChatSession;
import com.yy.im.module.room.presenter.ImSessionPresenter;
import com.yy.im.ui.component.ChatSessionTipsComponent;
import com.yy.im.ui.component.FbTipsComponent;
import com.yy.im.ui.component.ImRecommendView;
import com.yy.im.ui.component.SessionListComponent;
import com.yy.im.viewmodel.ChannelGroupRecommendViewModel;
import com.yy.im.viewmodel.ChatSessionViewModel;
import com.yy.im.viewmodel.CrawlerGroupModel;
import com.yy.im.viewmodel.SuggestedFriendViewModel;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.ihago.room.api.rrec.ImRecomRes;

/**
 * Header views are reused across updates: each is created once, added to the header once, and
 * afterwards only switched between VISIBLE and GONE. The notification tip is moved to the top
 * whenever it is shown, and the recommend view is moved to the end on every update.
 */
public class ChatSessionPageWindow extends IChatSessionPage {
    private static final String TAG = "ChatSessionPageWindow";

    private SimpleTitleBar titleBar;
    private YYLinearLayout contentLayout;
    private ITitleBarListener titleBarListener;
    private ItemClickListener itemListener;
    private GenericDataListener itemFactory;
    private SuggestedFriendViewModel suggestedFriendViewModel;
    private ChannelGroupRecommendViewModel channelGroupViewModel;
    private LoadingStatusLayout loadingStatusLayout;
    private ImSessionPresenter sessionPresenter;
    private View dividerView;

    /**
     * 是否已经隐藏了加载视图
     */
    private boolean hasHideLoading = false;

    private ShowHideView tipsComponent;
    private ShowHideView sessionListComponent;
    private ShowHideView recommendComponent;
    private FbTipsComponent fbTipsComponent;

    private ViewGroup rootLayout;
    // notification permission tip shown at the top of the session list
    private View notificationTipView;

    private ChatSessionViewModel sessionViewModel;

    // header views that should stay visible after the current update
    private Set<View> visibleViews = new HashSet<>();
    // every header view ever added to the list header
    private Set<View> addedViews = new HashSet<>();

    private YYLinearLayout listHeaderLayout;

    private ViewGroup containerParent;


    /**
     * Hides the content and shows the loading layout, but only while the loading view has not yet
     * been hidden.
     */
    private Runnable showLoadingTask = new Runnable() {
        @Override
        public void run() {
            // Drops any other queued copy of this task, so repeated showLoading calls take effect
            // once.
            YYTaskExecutor.removeRunnableFromMainThread(showLoadingTask);
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "mShowLoadingTask execute!!!mLoadingStatusLayout:%s, llContent:%s" +
                        ",hasHideLoading:%b", loadingStatusLayout, contentLayout, hasHideLoading);
            }
            if (loadingStatusLayout != null && contentLayout != null && !hasHideLoading) {
                contentLayout.setVisibility(View.GONE);
                loadingStatusLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Ends the loading phase at most once: it shows the content, or replays the parked update, and
     * hides the loading layout.
     */
    private Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "mHideLoadingTask execute!!!mLoadingStatusLayout:%s, llContent:%s" +
                        ",hasHideLoading:%b", loadingStatusLayout, contentLayout, hasHideLoading);
            }
            // Cancels queued copies, including the 2000 ms fallback posted by showLoading, so an
            // early hideLoading is not followed by a second run.
            YYTaskExecutor.removeRunnableFromMainThread(hideLoadingTask);
            if (loadingStatusLayout != null && contentLayout != null && !hasHideLoading) {
                // Set before the replay, because updateSessionData parks the state again while
                // this flag is false.
                hasHideLoading = true;

                // Only the latest parked state is replayed, since each earlier call overwrote it;
                // replaying it also makes contentLayout visible.
                if (pendingSessionState != null) {
                    updateSessionData(pendingSessionState, pendingFriendSize);
                    pendingSessionState = null;
                    pendingFriendSize = 0;
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                }

                loadingStatusLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Latest session state and friend count received before loading ended; cleared once replayed.
     */
    private ChatSessionViewModel.SessionDataState pendingSessionState = null;
    private int pendingFriendSize;

    /**
     * Rebuilds the ListView header from the state, in this order: mark the views to keep in
     * visibleViews, add the notification tip and recommend view, hide everything else, reattach
     * the header, then show the content.
     */
    private void updateSessionData(@Nullable ChatSessionViewModel.SessionDataState sessionDataState, int friendSize) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onDataChanged state:%s, friendSize:%d, hasHideLoading:%b", sessionDataState, friendSize, hasHideLoading);
        }
        // A null state can arrive from friendsObserver before any session state exists; nothing is
        // drawn then.
        if (sessionDataState == null) {
            return;
        }

        // While loading is showing, only remember the data; hideLoadingTask applies it later.
        if (!hasHideLoading) {
            pendingSessionState = sessionDataState;
            pendingFriendSize = friendSize;
            return;
        }

        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(TAG, "update: " + sessionDataState.contactState + ", " + sessionDataState.sessionState + ", " + sessionDataState.fbState);
        }

        // Created on the first applied update; until then addTrackedView and insertHeaderView do
        // nothing.
        if (listHeaderLayout == null) {
            listHeaderLayout = new YYLinearLayout(rootLayout.getContext());
            listHeaderLayout.setOrientation(LinearLayout.VERTICAL);
        }

        // Any header view not marked again below is hidden by hideUntrackedViews.
        visibleViews.clear();

        // With sessionState 1, only the FbTipsComponent card is used. Otherwise the tips card may
        // show and a divider is appended. For example, contactState 2 gives button type 2 with a
        // 25 dp icon. contactState 1 with Zalo unauthorised and the Zalo binding shown gives type
        // 4 with Zalo icon and text. Any other case gives type 3.
        if (1 == sessionDataState.sessionState) {
            // The Zalo variant needs both the account flag and an UNAUTH Zalo state.
            boolean showZalo = AccountUtil.isShowZaloBind() && (sessionDataState.zaloState == CheckStatus.UNAUTH);
            if (2 == sessionDataState.contactState
                || sessionDataState.zaloState == CheckStatus.AUTH) {
                getFbTipsComponent().setButtonType(2)
                    .setIconRes(R.drawable.icon_message_empty)
                    .setIconSize(ResolutionUtils.dip2Px(25f))
                    .setIconMarginTop(ResolutionUtils.dip2Px(20f))
                    .setTextMarginTop(ResolutionUtils.dip2Px(16f))
                    .setTitle(ResourceUtils.getString(R.string.play_with_friends))
                    .setDescription(ResourceUtils.getString(R.string.chat_tips3));

                addTrackedView(getFbTipsComponent().getView(), -1);
                visibleViews.add(getFbTipsComponent().getView());
            } else {
                getFbTipsComponent().setButtonType(showZalo ? 4 : 3)
                    .setIconRes(showZalo ? R.drawable.zalo_firends : R.drawable.icon_add_contact_friend)
                    .setIconSize(ResolutionUtils.dip2Px(35f))
                    .setIconMarginTop(ResolutionUtils.dip2Px(25f))
                    .setTextMarginTop(ResolutionUtils.dip2Px(16f))
                    .setTitle(ResourceUtils.getString(showZalo ? R.string.chat_zalo_tips1 : R.string.chat_contact_tips1))
                    .setDescription(ResourceUtils.getString(showZalo ? R.string.chat_zalo_tips2 : R.string.chat_contact_tips2));

                addTrackedView(getFbTipsComponent().getView(), -1);
                visibleViews.add(getFbTipsComponent().getView());
            }
        } else {
            // The tips card needs zero suggested friends, contactState 1, and contactClosed not
            // set to true; a null contactClosed counts as not closed.
            if (friendSize == 0
                && 1 == sessionDataState.contactState
                && !(sessionViewModel.contactClosed != null && sessionViewModel.contactClosed.get() != null
                    && sessionViewModel.contactClosed.get())) {
                // Index 0 only matters on the first add; after that the view keeps its slot and is
                // just made visible.
                addTrackedView(getTipsComponent().getView(), 0);
                visibleViews.add(getTipsComponent().getView());
            }

            // Inflated once with no parent and always appended after the other tracked views that
            // existed when it was first added.
            if (dividerView == null) {
                dividerView = LayoutInflater.from(rootLayout.getContext()).inflate(R.layout.layout_chat_lv_divider, null);
            }
            addTrackedView(dividerView, -1);
            visibleViews.add(dividerView);
        }
        // Runs after visibleViews is rebuilt, so a tip that no longer qualifies is hidden below.
        showNotificationTipIfNeeded();
        // Moved to the last slot on every update. It is never put in addedViews, so
        // hideUntrackedViews never hides it.
        insertHeaderView(getRecommendComponent().getView(), -1);
        hideUntrackedViews();
        // Removing and then re-adding keeps the header attached exactly once; removeHeaderView on
        // a header that is not present just returns false.
        ListView listView = ((SessionListComponent) getSessionListComponent()).getListView().getRefreshableView();
        listView.removeHeaderView(listHeaderLayout);
        listView.addHeaderView(listHeaderLayout);

        View view;
        // The session list view is put into contentLayout only the first time.
        if ((view = getSessionListComponent().getView()).getParent() == null) {
            contentLayout.addView(view);
        }

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "llContent setVisibility hasHideLoading:%b, size:%d", hasHideLoading, contentLayout.getChildCount());
        }
        // Execution reaches here only when hasHideLoading is true, so the content becomes visible.
        contentLayout.setVisibility(hasHideLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Pairs each new session state with the current suggested-friend count; a null list counts as
     * 0.
     */
    private Observer<ChatSessionViewModel.SessionDataState> sessionStateObserver = new Observer<ChatSessionViewModel.SessionDataState>() {

        @Override
        public void onChanged(@Nullable ChatSessionViewModel.SessionDataState sessionDataState) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("kestrel", "onChanged sessionDataState = " + sessionDataState);
            }
            final List<SuggestFriendData> temp = suggestedFriendViewModel.getSuggestedFriendDatas().getValue();
            int friendSize = temp == null ? 0 : temp.size();
            updateSessionData(sessionDataState, friendSize);
        }
    };

    /**
     * Pairs each new friend list with the current session state, so either source triggers a full
     * header rebuild.
     */
    private Observer<List<SuggestFriendData>> friendsObserver = new Observer<List<SuggestFriendData>>() {
        @Override
        public void onChanged(@Nullable List<SuggestFriendData> suggestFriendDataList) {
            ChatSessionViewModel.SessionDataState sessionDataState = sessionViewModel.getSessionDataStateLiveData().getValue();
            int friendSize = suggestFriendDataList == null ? 0 : suggestFriendDataList.size();
            updateSessionData(sessionDataState, friendSize);
        }
    };

    /**
     * Binds recommendation results to the recommend view, creating it on first use; null results
     * are ignored.
     */
    private Observer<ImRecomRes> recommendObserver = res -> {
        if (res == null) {
            return;
        }
        ((ImRecommendView) getRecommendComponent()).bindRecommend(res);
    };

    /**
     * Shows the permission tip only if notifications are off, the session list is non-empty, the
     * summed unread count is above 0, and the tip was not dismissed within the last day.
     */
    private void showNotificationTipIfNeeded() {
        if (NotificationsUtils.isNotificationEnabled(getContext())) {
            return;
        }
        List<ChatSession> chatSessions = sessionViewModel.getChatSessionsLiveData().getValue();
        if (FP.empty(chatSessions)) {
            return;
        }
        int totalCount = 0;
        for (ChatSession chatSession : chatSessions) {
            totalCount += chatSession.getUnreadCount();
        }

        if (totalCount == 0) {
            return;
        }

        // -1 means never dismissed. For example, a dismissal 10 hours ago gives 10 h < 24 h, so
        // the tip stays hidden; after 25 hours it shows again.
        long lastHideTime = SettingFlags.getLongValue("tip_im_pop_disappear_time", -1);
        if (lastHideTime != -1 && (System.currentTimeMillis() - lastHideTime) < TimeUtils.DAYS.toMillis(1)) {
            return;
        }

        showNotificationPermissionTip();
    }

    /**
     * Inflates the tip once, moves it to the top of the header, marks it visible, and reports a
     * show event each time it is shown.
     */
    private void showNotificationPermissionTip() {
        if (notificationTipView == null) {
            notificationTipView = LayoutInflater.from(getContext()).inflate(R.layout.im_notification_permission_tip_layout, contentLayout, false);
        }
        // Detaching first makes addTrackedView re-add it at index 0, so it always ends up as the
        // first header view.
        if (notificationTipView.getParent() != null) {
            ((ViewGroup) notificationTipView.getParent()).removeView(notificationTipView);
        }
        addTrackedView(notificationTipView, 0);
        notificationTipView.setVisibility(VISIBLE);
        visibleViews.add(notificationTipView);

        // Listeners are set again on every show and replace the previous ones; both buttons
        // dismiss the tip and report the click.
        notificationTipView.findViewById(R.id.iv_open).setOnClickListener(v -> {
            NotificationsUtils.openNotificationSetting(getContext());
            dismissNotificationTip();
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20025571")
                .put("function_id", "notification_pr_dialog_click").put("location", String.valueOf(5)));
        });

        notificationTipView.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismissNotificationTip();
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20025571")
                .put("function_id", "notification_pr_dialog_close").put("location", String.valueOf(5)));
        });

        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20025571")
            .put("function_id", "notification_pr_dialog_show").put("location", String.valueOf(5)));
    }

    /**
     * Storing the time starts the one-day silence checked in showNotificationTipIfNeeded; removing
     * from visibleViews keeps the tip hidden if a rebuild runs.
     */
    private void dismissNotificationTip() {
        SettingFlags.setLongValue("tip_im_pop_disappear_time", System.currentTimeMillis());
        notificationTipView.setVisibility(GONE);
        visibleViews.remove(notificationTipView);
    }

    /**
     * Unlike addTrackedView, this moves a view that is already in the header to the given index,
     * does not record it in addedViews, and leaves its visibility unchanged.
     */
    private void insertHeaderView(View view, int index) {
        if (view == null || listHeaderLayout == null) {
            return;
        }

        if (view.getParent() != null) {
            listHeaderLayout.removeView(view);
        }
        listHeaderLayout.addView(view, index);
    }

    /**
     * Adds a view with no parent at the given index (-1 appends) and records it for later hiding.
     * A view already attached keeps its place and is only made visible.
     */
    private void addTrackedView(View view, int index) {
        if (view == null || listHeaderLayout == null) {
            return;
        }
        if (view.getParent() == null) {
            listHeaderLayout.addView(view, index);
            addedViews.add(view);
        }
        view.setVisibility(VISIBLE);
    }

    /**
     * Hides every recorded header view not marked for this update.
     */
    private void hideUntrackedViews() {
        for (View view : addedViews) {
            if (view != null && !visibleViews.contains(view)) {
                view.setVisibility(GONE);
            }
        }
    }

    /**
     *   ------------------------------Loading View------------------------------------
     */
    @Override
    public void showLoading() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "showLoading hasHideLoading:%b", hasHideLoading);
        }
        // Shows loading now and schedules a 2000 ms fallback hide. For example, if hideLoading
        // runs at 500 ms, the fallback is cancelled; if it never runs, the content appears at 2000
        // ms anyway. After loading has ended once, this does nothing until an account change.
        if (!hasHideLoading) {
            YYTaskExecutor.postToMainThread(showLoadingTask);
            YYTaskExecutor.postToMainThread(hideLoadingTask, 2000);
        }
    }

    @Override
    public void hideLoading() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "hideLoading");
        }
        // Posted rather than run directly, so it runs on the main thread after any queued
        // showLoadingTask.
        YYTaskExecutor.postToMainThread(hideLoadingTask);
    }

    /**
     * Only stores the collaborators and builds the static layout; header components and the
     * session list are created lazily during updates.
     */
    public ChatSessionPageWindow(Context context, ImSessionPresenter sessionPresenter, ChatSessionViewModel sessionViewModel,
                                 SuggestedFriendViewModel suggestedFriendViewModel, ChannelGroupRecommendViewModel channelGroupViewModel,
                                 CrawlerGroupModel crawlerGroupModel, ItemClickListener itemListener, ITitleBarListener titleListener,
                                 GenericDataListener itemFactory, ViewGroup containerParent) {
        super(context);

        this.containerParent = containerParent;

        this.sessionPresenter = sessionPresenter;
        this.sessionViewModel = sessionViewModel;
        this.suggestedFriendViewModel = suggestedFriendViewModel;
        this.channelGroupViewModel = channelGroupViewModel;

        this.itemListener = itemListener;
        this.itemFactory = itemFactory;
        titleBarListener = titleListener;

        initLayout();
    }

    /**
     * Builds the root column: title bar, content layout, then loading layout, each matching the
     * parent's width.
     */
    private void initLayout() {
        rootLayout = new YYLinearLayout(getContext());
        titleBar = new SimpleTitleBar(getContext());
        contentLayout = new YYLinearLayout(getContext());

        loadingStatusLayout = new LoadingStatusLayout(getContext());

        ((LinearLayout) rootLayout).setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimen(R.dimen.chatsession_title_bar));
        titleBar.setLayoutParams(titleParams);


        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        loadingStatusLayout.setLayoutParams(statusParams);

        titleBar.setId(R.id.chat_tb_session);
        // The title bar is built with its buttons but kept GONE.
        titleBar.setVisibility(GONE);
        contentLayout.setId(R.id.chat_ll_content);
        loadingStatusLayout.setId(R.id.chat_status_layout);

        rootLayout.setBackgroundColor(ResourceUtils.getColor(R.color.white));
        rootLayout.addView(titleBar);
        rootLayout.addView(contentLayout);
        // Content and loading both use MATCH_PARENT height; the loading tasks make one of them
        // GONE.
        rootLayout.addView(loadingStatusLayout);

        addView(rootLayout);

        titleBar.setLeftTitle(ResourceUtils.getString(R.string.chats));
        titleBar.setLeftBtn(R.drawable.icon_nav_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBarListener != null) {
                    titleBarListener.onLeftBtnClick(v);
                }
            }
        });
        titleBar.setRightBtn(R.drawable.icon_add_friend, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBarListener != null) {
                    titleBarListener.onRightBtnClick(v);
                }
            }
        });
    }

    /**
     * Components are created on first use with rootLayout as their parent argument and then
     * reused.
     */
    private ShowHideView getTipsComponent() {
        if (tipsComponent == null) {
            tipsComponent = new ChatSessionTipsComponent(getContext(), rootLayout, sessionViewModel);
        }
        return tipsComponent;
    }

    private ShowHideView getSessionListComponent() {
        if (sessionListComponent == null) {
            sessionListComponent = new SessionListComponent(getContext(),
                    rootLayout,
                    itemListener,
                    sessionViewModel.getChatSessionsLiveData(),
                    itemFactory,
                    ((ImModule) KvoModuleManager.getModule(ImModule.class)).getSessionMsgUIMapper(1),
                    1,
                    containerParent);
            // Subscribes once, at creation, to the page visibility values set by onShow and
            // onHide.
            sessionListComponent.observeState(pageVisibleData);
        }
        return sessionListComponent;
    }

    private FbTipsComponent getFbTipsComponent() {
        if (fbTipsComponent == null) {
            fbTipsComponent = new FbTipsComponent(getContext(), rootLayout, sessionViewModel);
        }
        return fbTipsComponent;
    }

    private ShowHideView getRecommendComponent() {
        if (recommendComponent == null) {
            recommendComponent = new ImRecommendView(channelGroupViewModel, getContext());
        }
        return recommendComponent;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetached();
    }

    /**
     * Registers the observers that drive updateSessionData. LiveData delivers any current value on
     * registration, so the header is rebuilt on each attach.
     */
    public void onAttach() {
        if (sessionPresenter != null) {
            sessionPresenter.onPageAttach();
        }

        if (sessionViewModel != null) {
            sessionViewModel.getSessionDataStateLiveData().observeForever(sessionStateObserver);
        }

        if (suggestedFriendViewModel != null) {
            suggestedFriendViewModel.getSuggestedFriendDatas().observeForever(friendsObserver);
        }
        if (channelGroupViewModel != null) {
            channelGroupViewModel.getRecommendData().observeForever(recommendObserver);
        }

        // Only components that already exist are notified; later ones are created by updates.
        if (sessionListComponent != null) {
            sessionListComponent.onShow();
        }

        if (recommendComponent != null) {
            recommendComponent.onShow();
        }
    }

    /**
     * Mirrors onAttach: the observers are removed so no updates reach a detached page.
     */
    public void onDetached() {
        if (sessionPresenter != null) {
            sessionPresenter.onPageDetach();
        }

        if (sessionViewModel != null) {
            // Resetting contactClosed lets the tips card qualify again on the next attach.
            sessionViewModel.contactClosed.set(false);
            sessionViewModel.getSessionDataStateLiveData().removeObserver(sessionStateObserver);
        }

        if (suggestedFriendViewModel != null) {
            suggestedFriendViewModel.getSuggestedFriendDatas().removeObserver(friendsObserver);
        }
        if (channelGroupViewModel != null) {
            channelGroupViewModel.getRecommendData().removeObserver(recommendObserver);
        }

        if (sessionListComponent != null) {
            sessionListComponent.onHide();
        }

        if (recommendComponent != null) {
            recommendComponent.onHide();
        }
    }

    @Override
    public void onWindowShown() {
    }

    @Override
    public void onWindowHiiden() {
    }

    @Override
    public void resetWhenAccountChange() {
        // Clearing the flag makes the next showLoading show loading again and park updates until
        // it ends.
        hasHideLoading = false;
    }


    /**
     * Page visibility published to the session list component.
     */
    private MutableLiveData<Boolean> pageVisibleData = new MutableLiveData<>();

    /**
     * Publishes visibility before starting loading; the recommend entrance is hidden only if its
     * view already exists.
     */
    @Override
    public void onShow() {
        pageVisibleData.setValue(true);
        showLoading();

        ImFeatureSwitch.INSTANCE.onPageShow();
        if (ImFeatureSwitch.INSTANCE.shouldHideRecommendEntrance() && recommendComponent != null) {
            MLog.debug(TAG, "hide recommend entrance");
            ((ImRecommendView) recommendComponent).hide();
        }

        ((ImModule) KvoModuleManager.getModule(ImModule.class)).onPageShow();
    }

    /**
     * Notifies ImModule before publishing the hidden state, the reverse order of onShow.
     */
    @Override
    public void onHide() {
        ((ImModule) KvoModuleManager.getModule(ImModule.class)).onPageHide();
        pageVisibleData.setValue(false);
        ImFeatureSwitch.INSTANCE.onPageHide();
    }
}
