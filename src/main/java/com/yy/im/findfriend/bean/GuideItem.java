package com.yy.im.findfriend.bean;

/** A guide row of the empty list: 0 Facebook, 1 location, 2 contacts, 3 Facebook auth. */
public class GuideItem {
    /**
     * The numbering differs from Guide's: here 0 is Facebook, there 0 is share.
     */
    public final int type;

    public GuideItem(int type) {
        this.type = type;
    }
}
