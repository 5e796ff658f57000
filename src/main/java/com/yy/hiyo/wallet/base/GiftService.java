package com.yy.hiyo.wallet.base;

import com.yy.base.logger.MLog;
import com.yy.base.utils.json.JsonParser;
import com.yy.hiyo.wallet.base.revenue.gift.bean.GiftBroResult;
import com.yy.hiyo.wallet.base.revenue.gift.bean.GiftItemInfo;
import com.yy.hiyo.wallet.base.revenue.gift.bean.LoadGiftResult;
import com.yy.hiyo.wallet.base.revenue.gift.event.IGiftCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The wallet module's gifts, plainly. A gift broadcast is a message whose "gift" member holds the
 * gift sent ("info": props_id, count, recv_uid, recv_nick, channel), its "amount" and its
 * "expand" (giftLevel, staticIcon). The gift list holds the gifts put into it; a broadcast of a
 * gift not in it has no gift info until the list is loaded with it.
 */
public class GiftService implements IGiftService {
    private static final String TAG = "GiftService";
    /**
     * Keyed by props id, so a later gift with the same id replaces the earlier one; lookups while
     * parsing need no lock against putGift.
     */
    private final Map<Integer, GiftItemInfo> mGifts = new ConcurrentHashMap<>();
    private final List<GiftBroResult> mShown = new ArrayList<>();

    /** Adds (or replaces) a gift of the gift list. */
    public void putGift(GiftItemInfo gift) {
        if (gift != null) {
            mGifts.put(gift.getPropsId(), gift);
        }
    }

    @Override
    public GiftBroResult parseGiftBroMsg(String msg) {
        JSONObject gift;
        try {
            // A parse failure is logged and gives null; no exception reaches the caller.
            gift = JsonParser.obtainJSONObject(msg).optJSONObject("gift");
        } catch (Exception e) {
            MLog.error(TAG, "parseGiftBroMsg bad json: %s", msg);
            return null;
        }
        // The "gift" member is parsed again by its text so that info, amount and expand map onto
        // GiftBroResult.
        GiftBroResult result = gift == null ? null : JsonParser.parseJsonObject(gift.toString(), GiftBroResult.class);
        // A broadcast without "info" has no props id to look up, so it counts as none.
        if (result == null || result.getGiftBroInfo() == null) {
            return null;
        }
        // Null when the props id is not in the gift list yet; callers must allow for that.
        result.setGiftInfo(mGifts.get(result.getGiftBroInfo().getPropsId()));
        return result;
    }

    @Override
    public synchronized void addGiftBro(GiftBroResult result) {
        if (result != null) {
            mShown.add(result);
        }
    }

    /** The broadcasts shown so far. */
    public synchronized List<GiftBroResult> getShownGiftBros() {
        // Hands out a copy, so callers can iterate it while addGiftBro adds.
        return new ArrayList<>(mShown);
    }

    @Override
    public void loadGiftList(String roomId, long uid, int channel, boolean force, IGiftCallback<LoadGiftResult> callback) {
        if (callback != null) {
            // Answers at once with every gift put so far, whatever the room, uid, channel or
            // force; the order is the map's, not the order of putting.
            callback.onSucceed(new LoadGiftResult(new ArrayList<>(mGifts.values())));
        }
    }
}
