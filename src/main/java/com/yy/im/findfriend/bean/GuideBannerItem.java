/*
 * Wraps a GuideBannerData as a TYPE_GUIDE_BANNER row; the window shows it or hides it according to
 * its show flag.
 */
package com.yy.im.findfriend.bean;

/** The guide banner row. */
public class GuideBannerItem extends FindFriendItem {
    public final GuideBannerData data;

    public GuideBannerItem(GuideBannerData data) {
        this.data = data;
    }

    @Override
    public int getItemType() {
        return TYPE_GUIDE_BANNER;
    }
}
