package com.yy.hiyo.wallet.base;

import com.yy.hiyo.wallet.base.revenue.gift.bean.GiftBroResult;
import com.yy.hiyo.wallet.base.revenue.gift.bean.LoadGiftResult;
import com.yy.hiyo.wallet.base.revenue.gift.event.IGiftCallback;

/** Gifts: the gift list and gift broadcasts. */
public interface IGiftService {
    /** The gift broadcast the message text holds, or null when it holds none. */
    GiftBroResult parseGiftBroMsg(String msg);

    /** Shows a gift broadcast (the sender's own, after sending). */
    void addGiftBro(GiftBroResult result);

    /** Loads the gift list of channel for uid. */
    void loadGiftList(String roomId, long uid, int channel, boolean force, IGiftCallback<LoadGiftResult> callback);
}
