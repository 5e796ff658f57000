package com.yy.hiyo.mvp.base;

import androidx.lifecycle.LifecycleObserver;

/**
 * A presenter of a page: built by its context's getViewModel, which hands it the context in
 * onInit and makes it an observer of the page's lifecycle (its @OnLifecycleEvent methods run on
 * the page's events); the page's onDestroy ends it.
 */
public class BasePresenter<T extends IMvpContext> implements LifecycleObserver {
    private T mvpContext;
    private boolean destroyed;

    public void onInit(T mvpContext) {
        // getViewModel calls this right after construction. Until then getMvpContext returns null.
        this.mvpContext = mvpContext;
    }

    public T getMvpContext() {
        return mvpContext;
    }

    public void onDestroy() {
        // This only sets the flag, and the context stays set. Work that finishes late can check
        // isDestroyed before touching the page.
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
