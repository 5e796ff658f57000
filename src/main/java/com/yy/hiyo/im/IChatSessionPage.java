package com.yy.hiyo.im;

import android.content.Context;

import com.yy.base.memoryrecycle.views.YYFrameLayout;

/**
 * The chats tab's page, a view the home page holds in its tab. The controller drives it through
 * these calls.
 */
public abstract class IChatSessionPage extends YYFrameLayout {

    /**
     * Built from a context alone; the controller creates it on the first getChatSessionPage call.
     */
    public IChatSessionPage(Context context) {
        super(context);
    }

    /** Covers the content with the loading view until {@link #hideLoading()}. */
    public abstract void showLoading();

    /**
     * Removes the view showLoading put up; without this call, the content stays covered.
     */
    public abstract void hideLoading();

    public abstract void onWindowShown();

    public abstract void onWindowHiiden();

    /** The signed-in account changed: the page starts over as on its first show. */
    public abstract void resetWhenAccountChange();

    /** The tab became visible. */
    public abstract void onShow();

    /** The tab was left. */
    public abstract void onHide();
}
