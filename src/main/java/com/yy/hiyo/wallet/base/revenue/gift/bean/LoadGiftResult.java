/*
 * Holds a loaded gift list. A null list becomes an empty one, so getGiftList never returns null.
 */
package com.yy.hiyo.wallet.base.revenue.gift.bean;

import java.util.ArrayList;
import java.util.List;

/** The gift list as loaded. */
public class LoadGiftResult {
    private final List<GiftItemInfo> giftList;

    public LoadGiftResult(List<GiftItemInfo> giftList) {
        this.giftList = giftList == null ? new ArrayList<>() : giftList;
    }

    public List<GiftItemInfo> getGiftList() {
        return giftList;
    }
}
