/*
 * Declares a single callback invoked when a user confirms with OK.
 */
package com.yy.im.session.presenter

interface OkCallback {
    fun onOk()
}
