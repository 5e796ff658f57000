package com.yy.socialplatformbase.callback;

import com.yy.socialplatformbase.data.AdEntity;

/** The answer to an ad load; onAdClickClose: the user closed the shown ad. */
public abstract class IAdCallback {
    public abstract void onAdLoadSuccess(AdEntity adEntity);

    public abstract void onError(int errorCode, String reason);

    /**
     * Empty by default, so only callers that care about closing override it.
     */
    public void onAdClickClose() {
    }
}
