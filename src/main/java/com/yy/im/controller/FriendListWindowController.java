package com.yy.im.controller;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.yy.appbase.appsflyer.AppsFlyerEvent;
import com.yy.appbase.appsflyer.AppsFlyerHelper;
import com.yy.appbase.core.DefaultWindowController;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.base.utils.SettingFlags;
import com.yy.framework.core.Environment;
import com.yy.framework.core.Notification;
import com.yy.framework.core.ui.AbstractWindow;
import com.yy.framework.core.ui.dialog.frame.DialogId;
import com.yy.framework.core.ui.dialog.frame.DialogLinkManager;
import com.yy.hiyo.channel.base.widget.CommonTipsDialog;
import com.yy.hiyo.im.base.ITitleBarListener;
import com.yy.im.R;
import com.yy.im.addfriend.stats.FriendListStatsReporter;
import com.yy.im.compress.ViewPagerUtil;
import com.yy.im.messagedefs.ChatMessageDef;
import com.yy.im.messagedefs.ChatNotificationDef;
import com.yy.im.ui.window.FriendsListWindow;
import com.yy.im.viewmodel.BizViewModel;
import com.yy.im.viewmodel.ChatSessionViewModel;
import com.yy.im.viewmodel.FriendListViewModel;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

/**
 * Opens the friend list window and serves synchronous friend queries from the same view model, so
 * those answers are available even while the window is closed.
 */
public class FriendListWindowController extends DefaultWindowController implements ITitleBarListener {

    FriendsListWindow friendListWindow;

    private FriendListViewModel friendListViewModel;
    private ChatSessionViewModel chatSessionViewModel;

    private int tabType = 0;

    public FriendListWindowController(Environment environment) {
        super(environment);

        // The view models live as long as the controller, not the window, so list state survives a
        // window being recreated.
        friendListViewModel = BizViewModel.create(mContext, FriendListViewModel.class, getServiceManager(), mDialogLinkManager);
        chatSessionViewModel = BizViewModel.create(mContext, ChatSessionViewModel.class, getServiceManager(), mDialogLinkManager);

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == ChatMessageDef.OPEN_FRIEND_LIST_PAGE) {
            // tabType falls back to 0 when the message carries no bundle, so a previous open's tab
            // is never reused.
            tabType = 0;
            readTabType(msg);
            // Reuses the window until it detaches. onWindowDetach clears it so the next open
            // builds a fresh one with the new tabType.
            if (friendListWindow == null) {
                friendListWindow = new FriendsListWindow(mContext, this, this, chatSessionViewModel, friendListViewModel, tabType);
            }
            mWindowMgr.pushWindow(friendListWindow, true);
            showFollowGuideDialog();

            AppsFlyerHelper.INSTANCE.reportEvent(new AppsFlyerEvent().eventId("Click_Friends"));

        } else if (msg.what == ChatMessageDef.REQUEST_UID_STATUS && msg.obj instanceof FriendListViewModel.UidRequest) {

            friendListViewModel.requestUidStatus((FriendListViewModel.UidRequest) msg.obj);
        }
    }

    @Override
    public void notify(Notification notification) {
        super.notify(notification);
        if (notification == null) return;

        if (notification.id == ChatNotificationDef.OPEN_FRIEND_LIST) {
            sendMessage(ChatMessageDef.OPEN_FRIEND_LIST_PAGE);
        }
    }

    @Override
    public Object handleMessageSync(Message msg) {
        if (msg.what == ChatMessageDef.GET_FRIEND_INFOS) {
            return friendListViewModel.getFriendInfos();
        } else if (msg.what == ChatMessageDef.GET_FRIEND_UIDS) {
            return friendListViewModel.getFriendUids();
        }
        return super.handleMessageSync(msg);
    }

    /**
     * Shows the follow guide once per install via the key_follow_guide flag. The flag is set right
     * after showing, so a crash before dismissal still marks it shown. Also deletes the session
     * with id "-1".
     */
    private void showFollowGuideDialog() {

        boolean b = SettingFlags.getBoolean("key_follow_guide", false);
        if (b) return;

        new DialogLinkManager(mContext).showDialog(
                (CommonTipsDialog) new CommonTipsDialog.Builder(mContext, DialogId.FollowGuideDialog)
                        .setLayoutId(R.layout.dialog_follow_guide_dialog)
                        .create());

        SettingFlags.setBoolean("key_follow_guide", true);

        ((ImModule) KvoModuleManager.getModule(ImModule.class)).deleteSession("-1");
    }

    @Override
    public void onLeftBtnClick(View v) {
        if (friendListWindow != null)
            mWindowMgr.popWindow(true, friendListWindow);
    }

    @Override
    public void onRightBtnClick(View v) {
    }

    @Override
    public void onWindowDetach(AbstractWindow window) {
        super.onWindowDetach(window);
        if (friendListViewModel != null) {
            friendListViewModel.onWindowDetach();
        }

        friendListWindow = null;
    }

    @Override
    public void onWindowAttach(AbstractWindow window) {
        super.onWindowAttach(window);

        if (friendListViewModel != null) {
            friendListViewModel.onWindowAttach();
        }

        // Applied on attach because the tab views exist only once the window is in the hierarchy.
        selectCurrentTab();
    }

    @Override
    public void onWindowShown(AbstractWindow window) {
        super.onWindowShown(window);
        if (friendListWindow != null) {
            friendListWindow.observeFriendSessions();
        }
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023789").put("function_id", "show"));

        // getFriendUids must not return null here, or the report call throws.
        FriendListStatsReporter.INSTANCE.reportFriendCount(friendListViewModel.getFriendUids().size());

    }


    private void selectCurrentTab() {
        // Only tabs 1 and 2 are forced. Tab 0 is the window's default, and other values are
        // ignored.
        if (friendListWindow != null && tabType > 0 && tabType < 3 && friendListWindow.getTabLayout() != null) {
            ViewPagerUtil.setCurrentItemForce(friendListWindow.getViewPager(), friendListWindow.getTabAdapter(), tabType);
            friendListWindow.getTabLayout().setCurrentTab(tabType);
        }
    }

    private void readTabType(Message msg) {
        // The cast throws if obj is set to anything other than a Bundle. Opens sent via notify
        // pass no obj, so they get tab 0.
        Bundle bundle = (Bundle) msg.obj;
        if (bundle != null)
            tabType = bundle.getInt("tab_type");
    }
}
