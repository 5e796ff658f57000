package com.yy.im.model;

import androidx.databinding.BaseObservable;

import com.yy.appbase.data.UserOnlineDBBean;
import com.yy.hiyo.relation.base.friend.data.FriendInfo;
import com.yy.im.ImCodeTable;
import com.yy.im.ui.adapter.ContactListAdapter;

/**
 * A friend's row of the friend list (ContactItemBinding): the friend's profile, whether they are
 * new, and their online state, which changes in place (CODE_55).
 */
public class FriendItemModel extends BaseObservable implements ContactItem {
    private final FriendInfo friendInfo;
    private UserOnlineDBBean onlineInfo;

    public FriendItemModel(FriendInfo friendInfo) {
        this.friendInfo = friendInfo;
    }

    public FriendInfo getFriendInfo() {
        return friendInfo;
    }

    public long getUid() {
        return friendInfo.getUid();
    }

    public String getNick() {
        return friendInfo.getNick();
    }

    public String getAvatar() {
        return friendInfo.getAvatar();
    }

    public int getSex() {
        return friendInfo.getSex();
    }

    public boolean isNew() {
        return friendInfo.isNew();
    }

    public UserOnlineDBBean getOnlineInfo() {
        return onlineInfo;
    }

    public void setOnlineInfo(UserOnlineDBBean onlineInfo) {
        this.onlineInfo = onlineInfo;
        notifyPropertyChanged(ImCodeTable.CODE_55);
    }

    @Override
    public int getListViewType() {
        return ContactListAdapter.VIEW_TYPE_USER;
    }

    @Override
    public String toString() {
        return "FriendItem{" + getUid() + " " + getNick() + (onlineInfo != null && onlineInfo.isOnline() ? " online" : "") + "}";
    }
}
