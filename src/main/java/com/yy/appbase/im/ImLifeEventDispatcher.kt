package com.yy.appbase.im

/** Where a chat page's OnImLifeListeners are registered. */
interface ImLifeEventDispatcher {
    /**
     * The listener is told of this page's sends and invites.
     */
    fun addOnImLifeListener(listener: OnImLifeListener)

    /**
     * Takes off a listener given to addOnImLifeListener.
     */
    fun removeOnImLifeListener(listener: OnImLifeListener)
}
