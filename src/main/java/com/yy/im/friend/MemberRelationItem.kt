/*
 * One fan or follow entry; onlineStatus is mutable so the page can update it in place after
 * binding.
 */
package com.yy.im.friend

import com.yy.appbase.data.UserOnlineDBBean

data class MemberRelationItem(
    val uid: Long, val nick: String, val avatar: String, val sex: Int,
    private val birthday: String, val city: String, private val ts: Long, val isNew: Boolean,
    val age: Int, private val userFrom: Int,//用户在线状态信息
    var onlineStatus: UserOnlineDBBean?
)
