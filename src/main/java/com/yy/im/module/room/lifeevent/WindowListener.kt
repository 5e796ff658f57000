/*
 * Declares callbacks for a window being attached, detached, shown and hidden. Each one receives
 * that window.
 */
package com.yy.im.module.room.lifeevent

import com.yy.framework.core.ui.AbstractWindow

interface WindowListener {
    fun onWindowAttach(window: AbstractWindow)

    fun onWindowDetach(window: AbstractWindow)

    fun onWindowShow(window: AbstractWindow)

    fun onWindowHide(window: AbstractWindow)
}
