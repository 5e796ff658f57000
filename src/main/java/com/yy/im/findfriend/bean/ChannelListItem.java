/*
 * Wraps a ChannelListData as a TYPE_CHANNEL_LIST row; the window passes its channels to the chips
 * adapter.
 */
package com.yy.im.findfriend.bean;

/** The chips row. */
public class ChannelListItem extends FindFriendItem {
    public final ChannelListData data;

    public ChannelListItem(ChannelListData data) {
        this.data = data;
    }

    @Override
    public int getItemType() {
        return TYPE_CHANNEL_LIST;
    }
}
