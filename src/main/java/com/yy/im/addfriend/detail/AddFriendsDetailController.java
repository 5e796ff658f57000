/*
 * On OPEN_NEW_ADD_FRIENDS_DETAIL it replaces any detail window with one titled for the source,
 * pushes it, then starts an asynchronous load. Each load callback turns its results into Row
 * objects and passes them to show, which drops them unless the window is still the current one. A
 * Row records at build time whether the user is already followed. onAddClick posts IM_ADD_FRIENDS
 * with the user and the local relation, then marks the row added. The window field is the only
 * shared state: set in handleMessage and cleared on detach.
 */
package com.yy.im.addfriend.detail;

import android.os.Message;

import com.yy.appbase.core.DefaultWindowController;
import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.kvo.FindFriend;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.callback.ILoadFindFriendsData;
import com.yy.appbase.kvomodule.module.PlatformPermissionModule;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.Environment;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.ui.AbstractWindow;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.hiyo.im.base.IFBService;
import com.yy.hiyo.im.base.OnGetFbFriendWithoutContactCallback;
import com.yy.hiyo.im.base.SuggestFriendData;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.hiyo.relation.base.data.RelationInfo;
import com.yy.im.ImNotifyConst;
import com.yy.im.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the add-friends detail page (OPEN_NEW_ADD_FRIENDS_DETAIL; the source as the message's
 * object or arg1: 1 contacts, 2 Facebook, 3 Zalo): the users that source found who are not
 * friends yet; adding one sends IM_ADD_FRIENDS.
 */
public class AddFriendsDetailController extends DefaultWindowController implements AddFriendsDetailWindow.AddListener {
    /** FindFriend type of a user found from the contacts. */
    private static final int TYPE_CONTACT = 1;
    /**
     * The detail window now shown, or null. Load results are matched against it by identity.
     */
    private AddFriendsDetailWindow window;

    /** A user of the page. */
    public static class Row {
        public final FindFriend friend;
        public final String nick;
        public boolean added;

        /**
         * If IRelationService is unavailable, added starts false. Otherwise it follows the locally
         * known follow state for the uid.
         */
        Row(FindFriend friend) {
            this.friend = friend;
            this.nick = friend.getNick();
            IRelationService relations = ServiceManagerProxy.getService(IRelationService.class);
            this.added = relations != null && relations.getRelationLocal(friend.getUid()).isFollow();
        }
    }

    public AddFriendsDetailController(Environment environment) {
        super(environment);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what != ImBaseMsgDef.OPEN_NEW_ADD_FRIENDS_DETAIL) {
            return;
        }
        // A Number in obj wins over arg1. For example, obj Integer 2 with arg1 0 gives type 2.
        int type = msg.obj instanceof Number ? ((Number) msg.obj).intValue() : msg.arg1;
        if (window != null) {
            mWindowMgr.popWindow(false, window);
        }
        // Any type other than 2 or 3 gets the contacts title. However, load only fetches for type
        // 1, so a type of 0 shows the contacts title over an empty list.
        int title = type == 2 ? R.string.add_friends_facebook : type == 3 ? R.string.add_friends_zalo : R.string.add_friends_contacts;
        window = new AddFriendsDetailWindow(mContext, this, title, this);
        mWindowMgr.pushWindow(window, true);
        // The window itself is passed along so late callbacks can be checked against the current
        // window.
        load(type, window);
    }

    private void load(int type, final AddFriendsDetailWindow target) {
        if (type == 1) {
            PlatformPermissionModule module = KvoModuleManager.getModule(PlatformPermissionModule.class);
            module.loadFriendsData(this, 60, new ILoadFindFriendsData() {
                @Override
                public void onLoadSuccess(Object source, List<FindFriend> list, int t) {
                    List<Row> rows = new ArrayList<>();
                    for (FindFriend friend : list) {
                        // Keeps only entries of TYPE_CONTACT whose getbHagoFriend() is 0; all
                        // others are dropped.
                        if (friend.getType() == TYPE_CONTACT && friend.getbHagoFriend() == 0) {
                            rows.add(new Row(friend));
                        }
                    }
                    show(target, rows);
                }

                @Override
                public void onLoadError(Object source, int error, String errorStr, int t) {
                    // A failed load still calls show with an empty list, so the window displays
                    // its no-result text instead of staying blank.
                    show(target, new ArrayList<>());
                }

                @Override
                public boolean onRetry(Object source, int t) {
                    return false;
                }
            });
        } else if (type == 2) {
            getServiceManager().getService(IFBService.class).getFBFriendListWithoutContacts(new OnGetFbFriendWithoutContactCallback() {
                @Override
                public void onGetFriendListUids(List<Long> uids) {
                }

                @Override
                public void onGetFbFriendSuccess(List<UserInfoBean> users, List<Long> uids) {
                    List<Row> rows = new ArrayList<>();
                    for (UserInfoBean user : users) {
                        // A FindFriend is built with just uid and nick, so Row and the add
                        // notification use the same type as the contacts path.
                        FindFriend friend = new FindFriend();
                        friend.setUid(user.getUid());
                        friend.setNick(user.getNick());
                        rows.add(new Row(friend));
                    }
                    show(target, rows);
                }

                @Override
                public void onError(int errCode, String message) {
                    show(target, new ArrayList<>());
                }
            });
        } else {
            // No Zalo friend list reaches the app.
            show(target, new ArrayList<>());
        }
    }

    private void show(AddFriendsDetailWindow target, List<Row> rows) {
        // Results for a window that was replaced or detached are ignored, because identity no
        // longer matches.
        if (target == window) {
            target.setRows(rows);
        }
    }

    @Override
    public void onAddClick(Row row) {
        // The relation is read at tap time and sent together with the friend inside
        // SuggestFriendData.
        RelationInfo relation = ServiceManagerProxy.getService(IRelationService.class).getRelationLocal(row.friend.getUid());
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.IM_ADD_FRIENDS,
                new SuggestFriendData(row.friend, relation)));
        // Marking the row after notifying lets the window's rebuild show the added text with no
        // click handler.
        row.added = true;
    }

    @Override
    public void onWindowDetach(AbstractWindow window) {
        super.onWindowDetach(window);
        // Clearing the field makes any load still in flight fall through show's check.
        if (window == this.window) {
            this.window = null;
        }
    }
}
