/*
 * A row of type TYPE_AD; it carries no data of its own.
 */
package com.yy.im.findfriend.bean;

/** The ad row. */
public class AdItem extends FindFriendItem {
    @Override
    public int getItemType() {
        return TYPE_AD;
    }
}
