package com.yy.hiyo.wallet.base;

/**
 * The app's ads: where in a list an ad goes.
 */
public interface IAdService {
    /** The line of the list slot (5: the IM session list) an ad takes; -1 when it has none. */
    int getAdLineNumber(int slot);

    /** Loads the ad of slot into parent; callback hears whether one came. */
    void loadAd(int slot, android.view.ViewGroup parent, com.yy.socialplatformbase.callback.IAdCallback callback);
}
