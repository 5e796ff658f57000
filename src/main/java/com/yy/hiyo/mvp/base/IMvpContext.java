package com.yy.hiyo.mvp.base;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

/**
 * What a page's presenters and rows see of their page: its activity, its lifecycle and its
 * presenters.
 */
public interface IMvpContext {
    FragmentActivity getContext();

    /**
     * This is the owner to observe the page's lifecycle with.
     */
    LifecycleOwner getLifecycleOwner();

    <T extends BasePresenter> T getViewModel(Class<T> cls);

    /**
     * It turns true once the page has ended and never goes back.
     */
    boolean isDestroy();
}
