/*
 * Opens and closes the friend-search window. A global notification becomes one of two messages,
 * and each message pops any current search window and pushes a fresh one, animated or not,
 * remembering which so that closing uses the same animation flag. Two view models are created once
 * in the constructor, linked, shared by every search window and told about window attach and
 * detach.
 */
package com.yy.im.controller;

import android.os.Message;
import android.view.View;

import com.yy.appbase.core.DefaultWindowController;
import com.yy.framework.core.Environment;
import com.yy.framework.core.Notification;
import com.yy.framework.core.ui.AbstractWindow;
import com.yy.im.ImNotifyConst;
import com.yy.im.listener.ViewTapListener;
import com.yy.im.ui.window.SearchFriendWindow;
import com.yy.im.viewmodel.BizViewModel;
import com.yy.im.viewmodel.FriendListViewModel;
import com.yy.im.viewmodel.SearchFriendViewModel;

/**
 * 搜索好友页面模块
 */
public class FriendSearchController extends DefaultWindowController implements ViewTapListener {

    private SearchFriendWindow searchWindow;
    private SearchFriendViewModel searchViewModel;
    private FriendListViewModel friendListViewModel;
    /**
     * Records whether the current window was pushed with animation; onViewTap and the back key
     * pass it as the pop animation flag.
     */
    private boolean isFromClick = true;

    public FriendSearchController(Environment environment) {
        super(environment);
        friendListViewModel = BizViewModel.create(mContext, FriendListViewModel.class, getServiceManager(), mDialogLinkManager);
        searchViewModel = BizViewModel.create(mContext, SearchFriendViewModel.class, getServiceManager(), mDialogLinkManager);
        // The search view model receives the friend-list view model, so both are created once and
        // reused by every search window this controller builds.
        searchViewModel.setFriendListViewModel(friendListViewModel);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == ImNotifyConst.ChatMessageDef.OPEN_SEARCH_FRIEND_PAGE) {
            // An existing window is popped without animation before its replacement is pushed, so
            // this controller keeps at most one search window.
            if (searchWindow != null) {
                mWindowMgr.popWindow(false, searchWindow);
            }
            searchWindow = new SearchFriendWindow(mContext, searchViewModel, this, this);
            mWindowMgr.pushWindow(searchWindow, true);
            isFromClick = true;
        } else if (msg.what == ImNotifyConst.ChatMessageDef.OPEN_SEARCH_FRIEND_PAGE_NO_ANIM) {
            if (searchWindow != null) {
                mWindowMgr.popWindow(false, searchWindow);
            }
            searchWindow = new SearchFriendWindow(mContext, searchViewModel, FriendSearchController.this, FriendSearchController.this);
            mWindowMgr.pushWindow(searchWindow, false);
            isFromClick = false;
        }
    }

    @Override
    public void notify(Notification notification) {
        super.notify(notification);
        // Notifications do not open the window directly; they are turned into messages that
        // handleMessage processes.
        if (notification.id == ImNotifyConst.ChatNotificationDef.IM_OPEN_SEARCH_FRIENDS_PAGE) {
            sendMessage(ImNotifyConst.ChatMessageDef.OPEN_SEARCH_FRIEND_PAGE);
        } else if (notification.id == ImNotifyConst.ChatNotificationDef.IM_POP_SEARCH_FRIENDS_PAGE) {
            sendMessage(ImNotifyConst.ChatMessageDef.OPEN_SEARCH_FRIEND_PAGE_NO_ANIM);
        }
    }

    @Override
    public void onViewTap(View v) {
        if (searchWindow != null) {
            mWindowMgr.popWindow(isFromClick, searchWindow);
        }
    }

    /**
     * Both branches return true, so the back key is reported as handled whether or not a search
     * window exists.
     */
    @Override
    protected boolean onWindowBackKeyEvent() {
        if (searchWindow != null) {
            mWindowMgr.popWindow(isFromClick, searchWindow);
            return true;
        }
        return true;
    }

    /**
     * Every attach callback this controller receives notifies both view models.
     */
    @Override
    public void onWindowAttach(AbstractWindow window) {
        super.onWindowAttach(window);
        if (searchViewModel != null) {
            searchViewModel.onWindowAttach();
        }
        if (friendListViewModel != null) {
            friendListViewModel.onWindowAttach();
        }
    }

    @Override
    public void onWindowDetach(AbstractWindow window) {
        super.onWindowDetach(window);
        if (searchViewModel != null) {
            searchViewModel.onWindowDetach();
        }
        if (friendListViewModel != null) {
            friendListViewModel.onWindowDetach();
        }
        // Any detach callback clears the field, so the next open message builds a new window.
        searchWindow = null;
    }
}
