package com.yy.hiyo.wallet.base.revenue.gift.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A gift broadcast: the gift sent (GiftBroInfo), its value (amount) and its extras (grade, icon),
 * with the gift's entry of the gift list once it is known.
 */
public class GiftBroResult {
    @SerializedName("info")
    private GiftBroInfo giftBroInfo;
    @SerializedName("amount")
    private long giftAmount;
    /**
     * Null when the broadcast has no "expand".
     */
    @SerializedName("expand")
    private Expand expand;
    /**
     * transient, so Gson neither reads nor writes it; GiftService sets it after parsing, null for
     * a gift not in the list.
     */
    private transient GiftItemInfo giftInfo;

    /** The gift's grade and icon as the sender's side knew them. */
    public static class Expand {
        public int giftLevel;
        public String staticIcon;
    }

    public GiftBroInfo getGiftBroInfo() {
        return giftBroInfo;
    }

    public long getGiftAmount() {
        return giftAmount;
    }

    public Expand getExpand() {
        return expand;
    }

    public GiftItemInfo getGiftInfo() {
        return giftInfo;
    }

    public void setGiftInfo(GiftItemInfo giftInfo) {
        this.giftInfo = giftInfo;
    }
}
