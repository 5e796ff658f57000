/*
 * Callbacks a row raises when it is tapped or when its follow button is pressed.
 */
package com.yy.im.friend

interface ItemActionListener {
    fun onItemClick(item: MemberRelationItem)
    fun onFollowClick(item: MemberRelationItem)
}
