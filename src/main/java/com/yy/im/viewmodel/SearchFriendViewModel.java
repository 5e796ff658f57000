/*
 * Drives a friend-search screen that searches either online by nickname with paged requests or in
 * the local friend list, depending on the search type set by a notification. Input callbacks
 * (editor action, search click, text change, clear) feed searchFriends or searchLocalFriends,
 * which publish a list to searchResults; an observer on that list updates the observable flags
 * that the layout binds to. Online search pages by ten through the endless-scroll listener,
 * guarded by hasMore, and a ten-second timeout task stops the spinner when no answer arrives.
 * Separately, two lists from the chat session view model are merged into one sectioned list.
 * Window attach and detach set up and tear down this state.
 */
package com.yy.im.viewmodel;

import android.app.Application;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.http.BaseResponseBean;
import com.yy.appbase.http.INetRespCallback;
import com.yy.appbase.kvo.UserInfoKS;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.UserInfoModule;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.service.callback.OnProfileCallback;
import com.yy.appbase.ui.widget.EndlessListScrollListener;
import com.yy.appbase.ui.widget.status.CommonStatusLayout;
import com.yy.base.event.kvo.Kvo;
import com.yy.base.event.kvo.KvoEventIntent;
import com.yy.base.event.kvo.KvoMethodAnnotation;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.ImeUtil;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.ToastUtils;
import com.yy.base.utils.network.NetworkUtils;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.im.ImRepository;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.hiyo.relation.base.friend.data.FriendInfo;
import com.yy.im.R;
import com.yy.im.messagedefs.ChatNotificationDef;
import com.yy.im.model.SearchFriend;
import com.yy.im.model.SectionTitle;
import com.yy.im.model.friendsearch.FriendSearchResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

/**
 * Also receives global notifications through notify and the user's nick and vid changes through
 * the annotated Kvo handlers.
 */
public class SearchFriendViewModel extends BizViewModel {
    //1: search online by nick, 0: search the local friend list
    private int searchType = 1;
    /**
     * Filled only by suggestedObserver and read by publishResults to build the first section of
     * the merged list.
     */
    private List<SearchFriend> suggestedFriends = new ArrayList<>();
    private List<SearchFriend> addFriends = new ArrayList<>();
    /**
     * Holds the combined list: a suggested-friends title followed by those entries, then an
     * add-friend title followed by those entries; a section and its title are left out when its
     * list is empty.
     */
    private MediatorLiveData<List<SearchFriend>> mergedResults = new MediatorLiveData<>();
    /**
     * Each new value, from either search mode, runs the observer registered in the constructor,
     * which switches the screen from the self-info state to the result state.
     */
    MutableLiveData<List<SearchFriend>> searchResults = new MutableLiveData<>();

    public ObservableField<String> keyword = new ObservableField<>("");
    public ObservableBoolean emptyResult = new ObservableBoolean(true);
    //show self info if no result
    public ObservableField<String> selfNick = new ObservableField<>("");

    public ObservableField<String> selfVid = new ObservableField<>("");

    public  ObservableBoolean loading = new ObservableBoolean(true);
    //false for guest users
    public ObservableBoolean showLoginHint = new ObservableBoolean(true);

    /**
     * Start offset of the last online page that loaded, so the next page starts at loadedCount +
     * 10; for example, after pages from 0 and 10 it is 10 and the next request uses 20.
     */
    int loadedCount = 0;
    //keyword of the online search whose pages are shown
    private String searchedKeyword = "";

    private UserInfoKS userInfo;
    private Observer<List<SearchFriend>> suggestedObserver;
    private Observer<List<SearchFriend>> addFriendObserver;
    /**
     * Read by the endless listener as its load gate; it is cleared when a request starts and set
     * again only when a full page comes back.
     */
    ObservableBoolean hasMore = new ObservableBoolean(false);

    /**
     * Weak references let the views be collected without this view model holding them; each use
     * checks both the reference and its target for null.
     */
    private WeakReference<PullToRefreshListView> refreshListRef;
    private WeakReference<CommonStatusLayout> statusLayoutRef;

    FriendListViewModel friendListViewModel;
    private ChatSessionViewModel chatSessionViewModel;
    public ObservableBoolean clearVisible = new ObservableBoolean(false);

    /**
     * Posted with a ten-second delay for each online request; it shows the network toast and stops
     * the spinners when it runs, and onError also runs it at once.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            ToastUtils.showToast(getApplication(), ResourceUtils.getString(R.string.check_network_and_retry), 0);
            stopRefreshing();
        }
    };

    /**
     * Used only in online mode (searchType 1); it asks for the page after the last loaded one with
     * the keyword of the last online search, not the text currently typed.
     */
    private EndlessListScrollListener.EndlessListener endlessListener = new EndlessListScrollListener.EndlessListener() {
        @Override
        public void onLoadData() {
            if(searchType == 1){
                //page size is 10
                searchFriends(searchedKeyword, loadedCount + 10);
            }
        }

        @Override
        public boolean shouldLoadData() {
            // False while a request is in flight, because searchFriends clears hasMore before
            // sending, so scrolling cannot start a second load of the same page.
            return hasMore.get();
        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView > refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-to-refresh reloads from offset 0 with the current text; searchFriends returns
            // at once when the trimmed text is empty.
            searchFriends(keyword.get(), 0);
        }
    };


    public PullToRefreshBase.OnRefreshListener<ListView> getRefreshListener() {
        return refreshListener;
    }

    /**
     * Registers this view model for the two notifications that notify uses to choose the search
     * type, then wires the observers that map result and keyword changes to the bound flags.
     */
    public SearchFriendViewModel(@NonNull Application application) {
        super(application);
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.notifIdFourth, this);
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.IM_POP_SEARCH_FRIENDS_PAGE, this);
        searchResults.observeForever(new Observer<List<SearchFriend>>() {
            @Override
            public void onChanged(@Nullable List<SearchFriend> searchFriends) {
                // A null or empty list shows the empty state; the self-info fields then show the
                // no-result text and a blank vid.
                emptyResult.set(searchFriends == null || searchFriends.isEmpty());
                loading.set(false);
                showLoginHint.set(false);
                selfNick.set(ResourceUtils.getString(R.string.no_result));
                selfVid.set("");
            }
        });

        keyword.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Only when there are no results and the box is empty does the screen fall back to
                // the user's own nick and vid; the login hint is shown to non-guest users only,
                // and the fields stay blank until userInfo has loaded.
                if ((searchResults == null || searchResults.getValue() == null || searchResults.getValue().isEmpty())
                        && TextUtils.isEmpty(keyword.get())) {
                    emptyResult.set(true);
                    loading.set(true);
                    if(AccountUtil.isLoginByGuest()) {
                        showLoginHint.set(false);
                    } else {
                        showLoginHint.set(true);
                    }
                    selfNick.set(userInfo != null ? userInfo.nick : "");
                    selfVid.set(userInfo != null ? String.valueOf(userInfo.vid) : "");
                }
            }
        });
        // Both observers copy their list into their own field (a null list clears it) and then
        // rebuild the merged list, so either source changing refreshes both sections.
        suggestedObserver = new Observer<List<SearchFriend>>() {
            @Override
            public void onChanged(@Nullable List<SearchFriend> searchFriends) {
                suggestedFriends.clear();
                if(searchFriends!= null) {
                    suggestedFriends.addAll(searchFriends);
                }
                publishResults();
            }
        };
        addFriendObserver = new Observer<List<SearchFriend>>() {
            @Override
            public void onChanged(@Nullable List<SearchFriend> searchFriends) {
                addFriends.clear();
                if(searchFriends != null) {
                    addFriends.addAll(searchFriends);
                }
                publishResults();
            }
        };

    }

    public void setRefreshListView(PullToRefreshListView view) {
        this.refreshListRef = new WeakReference<>(view);
    }

    public void setStatusLayout(CommonStatusLayout layout) {
        this.statusLayoutRef = new WeakReference<>(layout);
    }

    /**
     * Posted to the main thread because it can be called from the network callback and the timeout
     * task; it ends the pull-to-refresh animation and hides the status layout's loading view.
     */
    final void stopRefreshing() {
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (refreshListRef != null && refreshListRef.get() != null) {
                    refreshListRef.get().onRefreshComplete();
                }
                if (statusLayoutRef != null && statusLayoutRef.get() != null) {
                    statusLayoutRef.get().hideLoading();
                }
            }
        });
    }

    /**
     * Also posted to the main thread; searchFriends calls it only after a first page (from 0) so a
     * new search starts at the top of the list.
     */
    final void scrollToTop() {
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (refreshListRef != null && refreshListRef.get() != null) {
                    refreshListRef.get().getRefreshableView().setSelection(0);
                }
            }
        });
    }

    /**
     * Rebuilds a fresh list each time and sets it with setValue, so it must run on the main
     * thread, as the LiveData source callbacks do.
     */
    private void publishResults() {
        List<SearchFriend> result = new ArrayList<>();
        if (!suggestedFriends.isEmpty()) {
            result.add(new SectionTitle(ResourceUtils.getString(R.string.suggested_friends)));
            result.addAll(suggestedFriends);
        }

        if (!addFriends.isEmpty()) {
            result.add(new SectionTitle(ResourceUtils.getString(R.string.add_friend_div)));
            result.addAll(addFriends);
        }
        mergedResults.setValue(result);
    }



    /**
     * Always returns true, so every editor action is consumed, even when it is not the search
     * action or the text is empty.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String text = v.getText().toString().trim();
            if (MLog.isLogLevelBlowInfo())
                MLog.info("SearchFriendViewModel", "searchType %d keyword %s", searchType, text);
            // Text that trims to empty starts no search and leaves the keyboard open.
            if (TextUtils.isEmpty(text)) {
                return true;
            }
            if (searchType == 1) {
                searchFriends(text, 0);
            } else if (searchType == 0) {
                searchLocalFriends(text);
            }
            ImeUtil.hideIME(getActivity());
            clearVisible.set(false);
        }
        return true;
    }

    /**
     * Uses the keyword field untrimmed; searchFriends trims it, searchLocalFriends matches it as
     * given.
     */
    public void onSearchClick(View v) {
        String text = keyword.get();
        if (MLog.isLogLevelBlowInfo())
            MLog.info("SearchFriendViewModel", "searchType %d keyword %s", searchType, text);

        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (searchType == 1) {
            searchFriends(text, 0);
        } else if (searchType == 0) {
            searchLocalFriends(text);
        }
        ImeUtil.hideIME(getActivity());
        clearVisible.set(false);
    }

    /**
     * Keeps keyword in step with the edit box, which fires the keyword callback, and shows the
     * clear button only for non-empty text.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        keyword.set(s.toString());
        clearVisible.set(!TextUtils.isEmpty(s));
    }

    /**
     * Setting an empty keyword fires the keyword callback, which restores the self-info view only
     * if there are no results.
     */
    public void onClearClick(View v) {
        keyword.set("");
    }

    /**
     * Trimmed keywords that are empty or null are ignored here too, because the refresh listener
     * passes keyword.get() unchecked.
     */
    private void searchFriends(String keyword, int from) {
        // A null keyword becomes the empty string, so callers may pass keyword.get() directly;
        // spaces around the text are removed before the empty check.
        String wheresearch = keyword != null ? keyword.trim() : "";
        if (TextUtils.isEmpty(wheresearch)) {
            return;
        }
        // Remembered so later pages from the endless listener reuse the same query even if the
        // edit box changes.
        searchedKeyword = wheresearch;
        hasMore.set(false);
        // A missing network only shows a toast; the request is still sent and the timeout task
        // still applies.
        if(!NetworkUtils.isNetworkAvailable(getApplication())) {
            ToastUtils.showToast(getApplication(), ResourceUtils.getString(R.string.check_network_and_retry), 0);
        }
        if(statusLayoutRef != null && statusLayoutRef.get() != null) {
            statusLayoutRef.get().showLoading();
        }
        if (MLog.isLogLevelBlowInfo())
            MLog.info("SearchFriendViewModel", "search friend with nick:" + wheresearch + ", from:" + from);
        // Removing any earlier pending timeout before posting a new one keeps exactly one
        // ten-second timer per latest request.
        YYTaskExecutor.removeTask(timeoutTask);
        YYTaskExecutor.postToMainThread(timeoutTask, 10000);
        ImRepository.searchFriendsWithNick(wheresearch, from, 10, new INetRespCallback<FriendSearchResult>() {
            @Override
            public void onResponse(String responce, BaseResponseBean<FriendSearchResult> data, int tag) {
                YYTaskExecutor.removeTask(timeoutTask);
                // Runs for success and failure alike, so the spinners and loading flag are always
                // reset once any response arrives.
                YYTaskExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        stopRefreshing();
                        loading.set(false);
                        showLoginHint.set(false);
                    }
                });
                // On a failed or empty response the results stay as they were and hasMore stays
                // false, which stops further paging until a new search.
                if (data != null && data.isSuccess() && data.data != null) {
                    if (MLog.isLogLevelBlowInfo())
                        MLog.info("SearchFriendViewModel", "search friend with nick:" + wheresearch + " success!size is " + (data.data.userInfo != null ? data.data.userInfo.size() : 0));
                    // Set only on success, so a failed page does not move the offset and the next
                    // scroll retries the same page.
                    loadedCount = from;
                    List<SearchFriend> friends = data.data.userInfo;
                    if (friends == null) {
                        friends = new ArrayList<>();
                    }
                    //a full page means more results may follow
                    hasMore.set(friends.size() >= 10);
                    List<Long> friendUids = new ArrayList<>();
                    if(friendListViewModel != null) {
                        friendUids = friendListViewModel.getFriendUids();
                    }
                    Iterator<SearchFriend> iterator = friends.iterator();
                    while(iterator.hasNext()) {
                        SearchFriend friend = iterator.next();
                        // Null entries and the current user are removed from the page; the hasMore
                        // check above already counted them, so a page of ten with the user in it
                        // still allows more.
                        if(friend == null || friend.getUid() == AccountUtil.getUid()) {
                            iterator.remove();
                            continue;
                        }
                        // Every remaining online result gets its vid as its from value, from-type
                        // 2 and the locally cached relation to the user.
                        friend.setFrom(String.valueOf(friend.getVid()));
                        friend.setFromType(2);
                        IRelationService relationService = ServiceManagerProxy.getService(IRelationService.class);
                        friend.setRelation(relationService.getRelationLocal(friend.getUid()));
                        //5: already a friend
                        if(friendUids.contains(friend.getUid())) {
                            friend.setViewState(5);
                        }
                    }
                    // For later pages the new entries are appended to the list instance already
                    // held by searchResults, and that same list is posted again; postValue
                    // delivers the update on the main thread.
                    if (from != 0) {
                        List<SearchFriend> oldResults = searchResults.getValue();
                        if (oldResults == null) {
                            oldResults = new ArrayList<>();
                        }
                        oldResults.addAll(friends);
                        searchResults.postValue(oldResults);
                    } else {
                        searchResults.postValue(friends);
                        scrollToTop();
                    }
                } else {
                    if (MLog.isLogLevelBlowInfo())
                        MLog.info("SearchFriendViewModel", "search friend with nick:" + wheresearch + " fail! responce :" + responce);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Cancels the delayed timeout and runs it at once, so an error shows the network
                // toast and stops the spinners.
                YYTaskExecutor.removeTask(timeoutTask);
                YYTaskExecutor.postToMainThread(timeoutTask);
            }

        });
    }

    //搜索本地好友
    private void searchLocalFriends(String text) {
        // With no friend-list view model or no friends, an empty list is published, which shows
        // the empty state.
        if(friendListViewModel == null || (friendListViewModel.getFriendInfos() == null || friendListViewModel.getFriendInfos().isEmpty())) {
            searchResults.setValue(new ArrayList<SearchFriend>());
            return;
        }
        List<FriendInfo> friendInfos = friendListViewModel.getFriendInfos();
        if (friendInfos == null || friendInfos.isEmpty()) {
            return;
        }

        List<SearchFriend> friends = new ArrayList<>();
        long uid = AccountUtil.getUid();
        for (FriendInfo friendInfo : friendInfos) {
            //过滤自己
            UserInfoBean userInfoBean = friendInfo.getUserInfo();
            if(userInfoBean.getUid() == uid){
                continue;
            }
            // The match is a case-insensitive substring test on the nick; for example, the text
            // "ANN" matches the nick "Joanna" because both sides are lowercased. Friends with an
            // empty nick never match.
            if (!TextUtils.isEmpty(userInfoBean.getNick()) && userInfoBean.getNick().toLowerCase().contains(text.toLowerCase())) {
                SearchFriend searchFriend = new SearchFriend();
                searchFriend.setUid(userInfoBean.getUid());
                searchFriend.setName(userInfoBean.getNick());
                searchFriend.setAvatarUrl(userInfoBean.getAvatar());
                //6: entry from the friend list
                searchFriend.setViewState(6);
                searchFriend.setSex(userInfoBean.getSex());
                searchFriend.setFrom(String.valueOf(userInfoBean.getVid()));
                friends.add(searchFriend);
            }
        }
        // setValue is used here because this path runs synchronously from the UI input callbacks.
        searchResults.setValue(friends);
    }

    public MutableLiveData<List<SearchFriend>> getSearchResults() {
        return searchResults;
    }

    /**
     * Clears the keyword and publishes an empty list, so the next attach starts from the self-info
     * state.
     */
    @Override
    public void onWindowDetach() {
        super.onWindowDetach();
        keyword.set("");
        searchResults.setValue(new ArrayList<SearchFriend>());
        // Any exception from the removal calls is logged and swallowed so detach still completes.
        try {
            mergedResults.removeObserver(addFriendObserver);
            mergedResults.removeObserver(suggestedObserver);
        } catch (Exception e) {
            if (MLog.isLogLevelBlowInfo())
                MLog.info("SearchFriendViewModel", "onWindowDetach ex: %s", e);
        }
    }

    @Override
    public void onWindowAttach() {
        super.onWindowAttach();
        // Resets the screen to the loading self-info state; the login hint is shown only to
        // non-guest users.
        loading.set(true);
        if(!AccountUtil.isLoginByGuest()) {
            showLoginHint.set(true);
        } else {
            showLoginHint.set(false);
        }
        if (chatSessionViewModel != null) {
            try {
                // The search-friends source feeds suggestedObserver (the first section) and the
                // suggest-friends source feeds addFriendObserver (the second section); an
                // exception here is logged and the rest of attach still runs.
                mergedResults.addSource(chatSessionViewModel.getSearchFriendsLiveData(), suggestedObserver);
                mergedResults.addSource(chatSessionViewModel.getSuggestFriendsLiveData(), addFriendObserver);
            } catch (Exception e) {
                if (MLog.isLogLevelBlowInfo())
                    MLog.info("SearchFriendViewModel", "onWindowAttach ex: %s", e);
            }
        }
        syncFriendList();
        loadUserInfo();
    }

    private void loadUserInfo() {
        // The returned UserInfoKS may arrive before the callback, which only logs; onFail does
        // nothing.
        userInfo = ((UserInfoModule) KvoModuleManager.getModule(UserInfoModule.class)).getUserInfo(AccountUtil.getUid(), new OnProfileCallback() {
            @Override
            public void onSuccess(int i, List<UserInfoKS> list) {
                if (MLog.isLogLevelBlowInfo())
                    MLog.info("SearchFriendViewModel", "get user info success !:" + (list != null && !list.isEmpty() ?"nick:" + list.get(0).nick + " vid:" + list.get(0).vid : "null"));
            }

            @Override
            public void onFail(int i, String s, String s1) {

            }

            @Override
            public int id() {
                return 0;
            }
        });
        // Binding to the returned object makes the annotated nick and vid handlers below update
        // selfNick and selfVid when those fields change.
        if (userInfo != null) {
            Kvo.autoBindingTo(userInfo, this);
        }
    }

    /**
     * Each handler reads the current field from userInfo rather than from the event.
     */
    @KvoMethodAnnotation(name = "nick", sourceClass = UserInfoKS.class)
    public void onNickEvent(KvoEventIntent intent) {
        if (userInfo != null) {
            selfNick.set(userInfo.nick);
        }
    }

    @KvoMethodAnnotation(name = "vid", sourceClass = UserInfoKS.class)
    public void onVidEvent(KvoEventIntent intent) {
        if (userInfo != null) {
            selfVid.set(String.valueOf(userInfo.vid));
        }
    }



    /**
     * Calls getFriendInfos only for its side effects; the returned list is not used here.
     */
    private void syncFriendList() {
        if (friendListViewModel != null) {
            friendListViewModel.getFriendInfos();
        }
    }

    @Override
    public void notify(Notification notification) {
        super.notify(notification);
        // The search type defaults to online (1) and is replaced only when the notification
        // carries an Integer, such as 0 for local search.
        if (notification.id == ChatNotificationDef.notifIdFourth ||  notification.id == ChatNotificationDef.IM_POP_SEARCH_FRIENDS_PAGE) {
            searchType = 1;
            if(notification.extObj instanceof Integer){
                searchType = (int)notification.extObj;
            }
            // Paging is enabled only for online search; before any search, a load from the endless
            // listener passes an empty keyword, which searchFriends ignores.
            hasMore.set(searchType == 1);
        }
    }


    public EndlessListScrollListener.EndlessListener getEndlessListener() {
        return endlessListener;
    }


    /**
     * Needed by both modes: local search reads its friend infos, and online search uses its friend
     * uids to mark results that are already friends.
     */
    public void setFriendListViewModel(FriendListViewModel friendListViewModel) {
        this.friendListViewModel = friendListViewModel;
    }
}
