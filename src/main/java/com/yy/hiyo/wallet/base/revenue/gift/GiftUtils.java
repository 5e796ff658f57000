package com.yy.hiyo.wallet.base.revenue.gift;

import com.yy.base.utils.SettingFlags;

/** Gift helpers. */
public class GiftUtils {
    /** Whether gifts are shown in IM chats: the "im_gift_switch" config, on unless switched off. */
    public static boolean canShowImGift() {
        // A missing flag counts as on; only an explicit false hides gifts.
        return SettingFlags.getBoolean("im_gift_switch", true);
    }
}
