/*
 * A contacts window with a sliding tab bar. It always has a friends tab and a channel tab, and it
 * adds follow and fans tabs when their presenters allow auto load. Both presenters can ask for
 * their tab later through a shared show listener, which spaces these insertions at least 500 ms
 * apart. Badges for new friends and new fans come from the friend service, and the friend count is
 * reset when the friends tab is shown. The friends page swaps between a friend list and an
 * empty-state tips view as the friend live data changes. observeFriendSessions starts that
 * observation, and onDetached stops it.
 */
package com.yy.im.ui.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.ui.widget.YYPlaceHolderView;
import com.yy.appbase.ui.widget.bar.SimpleTitleBar;
import com.yy.appbase.ui.widget.tablayout.MsgView;
import com.yy.appbase.ui.widget.tablayout.OnTabPositionChangedListener;
import com.yy.appbase.ui.widget.tablayout.SlidingTabLayout;
import com.yy.appbase.ui.widget.viewpager.YYViewPager;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.ColorUtils;
import com.yy.base.utils.FP;
import com.yy.base.utils.FontUtils;
import com.yy.base.utils.ResolutionUtils;
import com.yy.base.utils.ResourceUtils;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.ui.DefaultWindow;
import com.yy.framework.core.ui.UICallBacks;
import com.yy.hiyo.im.base.ITitleBarListener;
import com.yy.hiyo.relation.base.friend.IFriendServices;
import com.yy.hiyo.relation.base.friend.INewFansAndFriendHandler;
import com.yy.hiyo.ui.widget.tab.pager.base.adapter.TabPagerAdapter;
import com.yy.im.R;
import com.yy.im.addfriend.stats.FriendListStatsReporter;
import com.yy.im.binding.FriendListBinding;
import com.yy.im.compress.CompressGuide;
import com.yy.im.friend.FansFollowPresenter;
import com.yy.im.friend.OnShowListener;
import com.yy.im.friend.fans.FansPresenter;
import com.yy.im.friend.follow.FollowPresenter;
import com.yy.im.listener.ShowHideView;
import com.yy.im.messagedefs.ChatMessageDef;
import com.yy.im.model.ContactItem;
import com.yy.im.ui.component.FbTipsComponent;
import com.yy.im.ui.component.FriendsComponent;
import com.yy.im.ui.window.specialtab.mychannel.MyChannelListLayout;
import com.yy.im.viewmodel.ChatSessionViewModel;
import com.yy.im.viewmodel.FriendListViewModel;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import java.util.ArrayList;
import java.util.List;

public class FriendsListWindow extends DefaultWindow {

    private ShowHideView friendsComponent;
    private FbTipsComponent fbTipsComponent;
    private ChatSessionViewModel chatViewModel;
    private FriendListViewModel friendViewModel;
    private ViewGroup rootView;
    private FriendListBinding binding;

    private SlidingTabLayout mTabLayout;
    private TabPagerAdapter mTabAdapter;
    /**
     * Page order follows this list, and tab positions index into it, so the list must match the
     * adapter items.
     */
    private List<TabItem> tabs = new ArrayList<>();
    private YYViewPager mViewPager;
    /**
     * The time of the last show callback; it spaces tab insertions.
     */
    private long lastSwipeTime;
    /**
     * Stays true until the initial tab has been shown once.
     */
    private boolean firstTabShow = true;
    private int initialTabId = TabId.FRIEND.getId();

    private SimpleTitleBar titleBar;
    private View guideView;
    private YYPlaceHolderView guideHolder;
    private FansFollowPresenter fansTabModel;
    private FansFollowPresenter followTabModel;
    private MyChannelListLayout channelLayout;
    private ITitleBarListener titleBarListener;

    public FriendsListWindow(Context context, UICallBacks callbacks, ITitleBarListener titleBarListener,
            ChatSessionViewModel chatViewModel, FriendListViewModel friendListViewModel, int initialTabId) {
        super(context, callbacks, "FriendsListPage");
        this.titleBarListener = titleBarListener;
        this.chatViewModel = chatViewModel;
        this.friendViewModel = friendListViewModel;
        this.initialTabId = initialTabId;
        // If the previous show request came less than 500 ms ago, the insert is posted for the
        // remaining time. For requests 200 ms apart, the second waits 300 ms. lastSwipeTime always
        // moves to now, so the gap is measured between requests, not between insertions.
        OnShowListener showListener = tabId -> {
            long escape = System.currentTimeMillis() - lastSwipeTime;
            lastSwipeTime = System.currentTimeMillis();

            // The first request finds lastSwipeTime at 0, so escape is large and the tab is added
            // at once; an escape of exactly 0 is also added at once.
            if (escape > 0 && escape < 500) {
                YYTaskExecutor.postToMainThread(() -> addTabById(tabId), 500 - escape);
            } else {
                addTabById(tabId);
            }
        };
        fansTabModel = new FansPresenter();
        fansTabModel.addShowListener(showListener);
        followTabModel = new FollowPresenter();
        followTabModel.addShowListener(showListener);
        // initViews runs after both presenters exist, because it queries them to choose the tabs.
        initViews();
        setEnableSwipeGesture(true);
    }

    private void initViews() {
        // The bar layer holds the tab layout, the view pager, the title bar and the guide holder.
        View barView = LayoutInflater.from(getContext()).inflate(R.layout.layout_new_contact_b, getBarLayer(), true);
        // The binding is inflated detached; its container becomes the friends tab page.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.im_friend_list_page, null, false);

        rootView = binding.container;
        channelLayout = new MyChannelListLayout(getContext());

        mTabLayout = (SlidingTabLayout) barView.findViewById(R.id.tab_layout);
        tabs.add(new TabItem(rootView, ResourceUtils.getString(R.string.friends), TabId.FRIEND));
        // The return value of setAutoLoad(true) decides whether the follow tab is present from the
        // start; the order is friends, follow, fans, channel.
        if (followTabModel.setAutoLoad(true)) {
            tabs.add(new TabItem(followTabModel.createView(getContext(), true),
                    ResourceUtils.getString(R.string.short_title_follow_list_title), TabId.FOLLOW));
        }
        if (fansTabModel.setAutoLoad(true)) {
            tabs.add(new TabItem(fansTabModel.createView(getContext(), false),
                    ResourceUtils.getString(R.string.title_fans_tab), TabId.FANS));
        }
        tabs.add(new TabItem(channelLayout, ResourceUtils.getString(R.string.title_search_group_chat), TabId.CHANNEL));
        mViewPager = (YYViewPager) barView.findViewById(R.id.viewpager);
        mTabAdapter = new TabPagerAdapter();
        mTabAdapter.setItems(tabs);
        mViewPager.setAdapter(mTabAdapter);
        channelLayout.getContentView();
        // The tab layout is bound only after the pager has its adapter, so it can read the pages.
        mTabLayout.setViewPager(mViewPager);
        mTabLayout.setOnTabPositionChangedListener(new OnTabPositionChangedListener() {
            @Override
            public void onUpdateTabPosition(int position) {
                TabId curId = tabs.get(position).getTabId();
                boolean firstInitiallyTab = false;
                // firstInitiallyTab is true only the first time the tab that was requested at
                // creation is shown.
                if (firstTabShow && curId.getId() == initialTabId) {
                    firstInitiallyTab = true;
                    firstTabShow = false;
                }
                if (curId == TabId.FRIEND) {
                    // Shown as the initial tab, the friends tab delays its counter reset by 2000
                    // ms; on later visits the reset is only posted.
                    clearFriendBadgeDelayed(firstInitiallyTab);
                    HiidoStatis.reportEvent(HiidoEvent.obtain()
                            .eventId("20023781")
                            .put("function_id", "add_book_pg_show"));
                } else if (curId == TabId.CHANNEL) {
                    HiidoStatis.reportEvent(HiidoEvent.obtain()
                            .eventId("20023781")
                            .put("function_id", "add_book_channel_tab_click"));
                } else if (curId == TabId.FANS) {
                    // Opening the fans tab hides its badge at once.
                    fansTabModel.setNeedsInit(firstInitiallyTab);
                    setTabBadge(TabId.FANS, 0);
                } else if (curId == TabId.FOLLOW) {
                    followTabModel.setNeedsInit(firstInitiallyTab);
                }
            }
        });
        titleBar = barView.findViewById(R.id.stb_title);
        titleBar.setLeftBtn(R.drawable.icon_nav_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBarListener != null) {
                    titleBarListener.onLeftBtnClick(v);
                }
            }
        });
        titleBar.setLeftTitle(ResourceUtils.getString(R.string.title_contacts));
        titleBar.setRightBtn(R.drawable.icon_new_add_friend, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-friends page with argument 1, then reports the click.
                MsgDispatcher.getInstance().sendMessage(
                        ChatMessageDef.OPEN_NEW_ADD_FRIENDS_PAGE, 1);
                FriendListStatsReporter.INSTANCE.report();
            }
        });
        // Badges are set after the tabs exist, because setTabBadge finds a badge position by
        // scanning the tabs list.
        showFriendBadge();
        showFansBadge();
        showGuide(barView);
    }

    @Nullable
    @Override
    public View getNeedOffsetView() {
        // The title bar is the view the window offsets.
        return titleBar;
    }

    @Override
    public boolean isTranslucentBar() {
        return true;
    }

    @Override
    public boolean isDarkMode() {
        return true;
    }

    private void showFansBadge() {
        // Fans badge applies only when the fans presenter allows auto load; its number is the
        // count of new fans the friend service keeps for the user.
        if (!FP.empty(tabs) && fansTabModel != null && fansTabModel.setAutoLoad(false)) {
            IFriendServices services = ServiceManagerProxy.getService(IFriendServices.class);
            int fansCount = services.getNewFansFriendHandler(AccountUtil.getUid()).getNewFansAndFriend().getFans();
            // A count of zero leaves any current badge unchanged.
            if (fansCount > 0) {
                setTabBadge(TabId.FANS, fansCount);
            }
        }
    }

    private void showFriendBadge() {
        // With no tabs there is no badge to place.
        if (FP.empty(tabs)) {
            return;
        }

        IFriendServices services = (IFriendServices) ServiceManagerProxy
                .getInstance()
                .getService(IFriendServices.class);
        INewFansAndFriendHandler handler = services.getNewFansFriendHandler(AccountUtil.getUid());
        int friendCount = handler.getNewFansAndFriend().getFriend();
        // Only a positive count shows a badge.
        if (friendCount > 0) {
            setTabBadge(TabId.FRIEND, friendCount);
        }
    }

    private void showGuide(View barView) {
        // The guide appears only while its shared state allows it, and it is marked shown at once,
        // so it displays once.
        if (CompressGuide.state.shouldShow()) {
            guideView = LayoutInflater.from(getContext()).inflate(R.layout.layout_add_friend_guide, null);
            guideHolder = barView.findViewById(R.id.guideHolderView);
            guideHolder.inflate(guideView);
            guideView.setOnClickListener(v -> guideView.setVisibility(GONE));
            // The guide hides itself after 3000 ms if the window is still attached; a tap hides it
            // sooner.
            YYTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isAttachToWindow() && guideView != null) {
                        guideView.setVisibility(GONE);
                    }
                }
            }, 3000);
            CompressGuide.state.markShown();
        }
    }

    private void setTabBadge(TabId id, int msgNum) {
        int tabCount = tabs.size();
        // Scans every tab except the last one (channel, which stays last) and stops at the first
        // match. With friends, follow, fans, channel, i runs from 0 to 2.
        for (int i = 0; i < tabCount - 1; i++) {
            if (tabs.get(i).getTabId() != id) {
                continue;
            }
            // A count of zero or less hides the badge instead of showing a number.
            if (msgNum <= 0) {
                mTabLayout.hideMsg(i);
            } else {
                mTabLayout.showMsg(i, msgNum);
                styleBadgeView(mTabLayout.getMsgView(i), msgNum);
            }
            break;
        }
    }

    /**
     * The badge view clears at once, while the service reset runs later on the main thread: after
     * 2000 ms when delay is true, otherwise with no delay.
     */
    private void clearFriendBadgeDelayed(boolean delay) {
        setTabBadge(TabId.FRIEND, 0);
        long t = 0;
        if (delay) {
            t = 2000;
        }
        YYTaskExecutor.postToMainThread(this::clearFriendBadge, t);
    }

    private void clearFriendBadge() {
        IFriendServices services = (IFriendServices) ServiceManagerProxy
                .getInstance()
                .getService(IFriendServices.class);
        INewFansAndFriendHandler handler = services.getNewFansFriendHandler(AccountUtil.getUid());

        // Updates the friend timestamp, zeroes the cached count, then tells the service to reset
        // its new friends.
        handler.updateFriendTimestamp();
        handler.getNewFansAndFriend().setFriend(0);

        ((IFriendServices) ServiceManagerProxy.getService(IFriendServices.class)).resetNewFriends();
    }

    /**
     * Every badge gets the same red background and number font; its size depends on the count.
     */
    private void styleBadgeView(MsgView msgView, int msgCount) {
        msgView.setBackgroundColor(ColorUtils.parseColor("#FF4A6D"));
        ViewGroup.LayoutParams lp = msgView.getLayoutParams();
        FontUtils.setFontType(msgView, FontUtils.getTypeFace(FontUtils.FontType.HagoNumber));
        msgView.setText(msgCount + "");
        if (msgCount == 0) {
            lp.width = ResolutionUtils.dip2Px(9);
            lp.height = ResolutionUtils.dip2Px(9);
            msgView.setPadding(0, 0, 0, 0);
            msgView.requestLayout();
        } else if (msgCount < 10) {
            lp.width = ResolutionUtils.dip2Px(12);
            lp.height = ResolutionUtils.dip2Px(12);
            msgView.setPadding(0 - ResolutionUtils.dip2Px(0.5f), 0 + ResolutionUtils.dip2Px(0.5f), 0, 0);
            msgView.requestLayout();
        } else {
            // Counts of 10 and up wrap their text with 2 dp side padding; 25, for example, takes
            // this branch.
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            final int padding = ResolutionUtils.dip2Px(2);
            msgView.setPadding(padding - ResolutionUtils.dip2Px(0.5f), 0 + ResolutionUtils.dip2Px(0.5f), padding, 0);
            msgView.requestLayout();
        }
    }

    /**
     * Tab ids already present are ignored, and ids other than 1 and 2 do nothing.
     */
    private void addTabById(int tabId) {
        if (hasTab(tabId)) {
            return;
        }

        if (tabId == 2) {
            // Fans goes after friends and follow at index 2. If the follow presenter's
            // setAutoLoad(false) returns false, it goes at index 1 instead. With tabs friends and
            // channel, fans lands between them.
            int index = 2;
            if (!followTabModel.setAutoLoad(false)) {
                index = 1;
            }

            tabs.add(index,new TabItem(fansTabModel.createView(getContext(),false),ResourceUtils.getString(R.string.title_fans_tab),TabId.FANS));
            // The list changed, so the adapter is reset on the pager and the tab layout is rebound
            // to rebuild its tabs; after that the fans badge is shown again.
            mTabAdapter.setItems(tabs);
            mViewPager.setAdapter(mTabAdapter);
            mTabLayout.setViewPager(mViewPager);
            showFansBadge();
        } else if (tabId == 1) {
            // Follow is always inserted right after friends.
            tabs.add(1,new TabItem(followTabModel.createView(getContext(),false),ResourceUtils.getString(R.string.title_follow_tab),TabId.FOLLOW));
            mTabAdapter.setItems(tabs);
            mViewPager.setAdapter(mTabAdapter);
            mTabLayout.setViewPager(mViewPager);
        }
    }

    private boolean hasTab(int tabId) {
        if (FP.empty(tabs)) {
            return false;
        }

        for (TabItem item : tabs) {
            if (item.getTabId().getId() == tabId) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // friendsComponent exists only after the live data has delivered a non-empty list.
        if (friendsComponent != null) {
            friendsComponent.onShow();
        }
        fansTabModel.onViewShown();
        followTabModel.onViewShown();
    }

    @Override
    public void onDetached() {
        super.onDetached();
        // An observer added with observeForever is not tied to a lifecycle, so it has to be
        // removed here or it keeps running after the window is gone.
        friendViewModel.getFriendListLiveData().removeObserver(sessionsObserver);
        if (friendsComponent != null) {
            friendsComponent.onHide();
        }
        fansTabModel.onViewDestroyed();
        followTabModel.onViewDestroyed();
        channelLayout.onDestroy();
    }

    private Observer<List<ContactItem>> sessionsObserver = new Observer<List<ContactItem>>() {


        @Override
        public void onChanged(@Nullable List<ContactItem> contactItems) {
            onItemsChanged(contactItems);
        }

        public void onItemsChanged(@Nullable List<ContactItem> sessions) {
            // A non-empty list shows the friend list component, which is built once and reused; a
            // null or empty list shows the tips component.
            if (sessions != null && !sessions.isEmpty()) {
                ensureFriendsComponent(friendViewModel);
                // The container is cleared before each add, because a view that already has a
                // parent cannot be added again.
                rootView.removeAllViews();
                rootView.addView(friendsComponent.getView());
                binding.setShowEmpty(false);
            } else {
                ensureFbTipsComponent(chatViewModel);
                rootView.removeAllViews();
                rootView.addView(fbTipsComponent.getView());
                binding.setShowEmpty(true);
            }
        }
    };

    private void ensureFriendsComponent(FriendListViewModel viewModel) {
        if (friendsComponent == null) {
            friendsComponent = new FriendsComponent(getContext(), rootView, viewModel);
        }
    }

    private void ensureFbTipsComponent(ChatSessionViewModel viewModel) {
        if (fbTipsComponent == null) {
            fbTipsComponent = new FbTipsComponent(getContext(), rootView, viewModel);
            // The tips layout and texts are configured only when the component is first built.
            fbTipsComponent
                    .setIconMarginTop(ResolutionUtils.dip2Px(80))
                    .setAvatarVisible(true)
                    .setBottomMargin(ResolutionUtils.dip2Px(20))
                    .setTextMarginTop(ResolutionUtils.dip2Px(14))
                    .setTitle(ResourceUtils.getString(R.string.friends_tips1))
                    .setDescription(ResourceUtils.getString(R.string.friends_tips2))
                    .setStyle(0);
        }
    }

    public SlidingTabLayout getTabLayout() {
        return mTabLayout;
    }

    public TabPagerAdapter getTabAdapter() {
        return mTabAdapter;
    }

    public YYViewPager getViewPager() {
        return mViewPager;
    }

    public void observeFriendSessions() {
        // When the live data already holds a value, observeForever delivers it right away. Both
        // presenters then retry their loads.
        friendViewModel.getFriendListLiveData().observeForever(sessionsObserver);
        if (null != fansTabModel) {
            fansTabModel.retry();
        }
        if (null != followTabModel) {
            followTabModel.retry();
        }
    }
}
