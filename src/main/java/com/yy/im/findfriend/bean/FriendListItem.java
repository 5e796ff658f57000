/*
 * Builds its FindFriendModel once in the constructor, so each getModel call returns the same
 * instance and a viewed flag set on it stays set.
 */
package com.yy.im.findfriend.bean;

import com.yy.appbase.kvo.FindFriend;
import com.yy.hiyo.relation.base.data.RelationInfo;

/** A friend row. */
public class FriendListItem extends FindFriendItem {
    private final FindFriendModel model;

    public FriendListItem(FindFriend friend, RelationInfo relation) {
        model = new FindFriendModel(friend, relation);
    }

    public FindFriendModel getModel() {
        return model;
    }

    @Override
    public int getItemType() {
        return TYPE_FRIEND;
    }
}
