/*
 * Contract for the presenter behind a fans or follow page: it creates the page view, loads,
 * reloads or pages data, and takes show listeners.
 */
package com.yy.im.friend

import android.content.Context

interface FansFollowPresenter {
    fun createView(context: Context, autoLoad: Boolean): FansFollowPageView
    fun setAutoLoad(autoLoad: Boolean): Boolean
    fun setNeedsInit(needInit: Boolean)
    fun onViewDestroyed()
    fun reload()
    fun retry()
    fun loadMore()
    fun getEntryType(): Int
    fun addShowListener(listener: OnShowListener)
    fun onViewShown()
}
