package com.yy.hiyo.wallet.base;

/**
 * The app's ads, plainly (no ad SDK here): the IM session list (slot 5) takes an ad at its third
 * line; no other slot takes one.
 */
public class AdService implements IAdService {
    public static final int SLOT_IM_SESSION_LIST = 5;

    @Override
    public int getAdLineNumber(int slot) {
        return slot == SLOT_IM_SESSION_LIST ? 2 : -1;
    }

    /** No ad SDK here: no ad comes. */
    @Override
    public void loadAd(int slot, android.view.ViewGroup parent, com.yy.socialplatformbase.callback.IAdCallback callback) {
        if (callback != null) {
            callback.onError(-1, "no ad");
        }
    }
}
