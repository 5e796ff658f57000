/*
 * Counts the users found through the contacts who are not friends yet, and pushes that count to
 * registered listeners. getConcatRedPoint asks the platform permission module to load found
 * friends. On success it replaces the stored red point and tells each listener; a load error or a
 * retry leaves everything unchanged. getRedPoint returns the latest count, which is 0 until a load
 * succeeds.
 */
package com.yy.im.addfriend;

import com.yy.appbase.kvo.FindFriend;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.callback.ILoadFindFriendsData;
import com.yy.appbase.kvomodule.module.PlatformPermissionModule;
import com.yy.framework.core.Environment;
import com.yy.hiyo.im.IAddFriendService;
import com.yy.hiyo.im.base.FriendRedPointBean;
import com.yy.hiyo.im.base.INewFriendListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The add-friends page's red point: how many users the contacts found who are not friends yet,
 * told to the listeners each time it is asked for.
 */
public class AddFriendServiceImpl implements IAddFriendService {
    /** FindFriend type of a user found from the contacts. */
    private static final int TYPE_CONTACT = 1;
    private final List<INewFriendListener> listeners = new ArrayList<>();
    private FriendRedPointBean redPoint = new FriendRedPointBean(TYPE_CONTACT, 0);

    public AddFriendServiceImpl(Environment environment) {
    }

    @Override
    public void addNewFriendNotifyListener(INewFriendListener listener) {
        // Null and duplicate listeners are ignored, so each listener hears each count once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeNewFriendNotifyListener(INewFriendListener listener) {
        listeners.remove(listener);
    }

    @Override
    public FriendRedPointBean getRedPoint() {
        return redPoint;
    }

    @Override
    public void getConcatRedPoint() {
        PlatformPermissionModule module = KvoModuleManager.getModule(PlatformPermissionModule.class);
        // Without the module there is no load, and no listener is told anything.
        if (module == null) {
            return;
        }
        module.loadFriendsData(this, 60, new ILoadFindFriendsData() {
            @Override
            public void onLoadSuccess(Object source, List<FindFriend> list, int type) {
                int count = 0;
                for (FindFriend friend : list) {
                    // Only contacts entries whose getbHagoFriend() is 0 are counted. For example,
                    // three contacts entries where one has 1 give a count of 2.
                    if (friend.getType() == TYPE_CONTACT && friend.getbHagoFriend() == 0) {
                        count++;
                    }
                }
                redPoint = new FriendRedPointBean(TYPE_CONTACT, count);
                // The loop runs over a copy, so a listener can add or remove listeners during its
                // callback without a ConcurrentModificationException.
                for (INewFriendListener listener : new ArrayList<>(listeners)) {
                    listener.onNewFriend(redPoint);
                }
            }

            @Override
            public void onLoadError(Object source, int error, String errorStr, int type) {
            }

            @Override
            public boolean onRetry(Object source, int type) {
                return false;
            }
        });
    }
}
