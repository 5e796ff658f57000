package com.yy.im.module.room.refactor.viewmodel

import com.yy.appbase.account.AccountUtil
import com.yy.appbase.data.UserInfoBean
import com.yy.appbase.kvo.HeadFrameType
import com.yy.appbase.service.IUserInfoService
import com.yy.appbase.service.callback.OnProfileListCallback
import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMViewModel

/**
 * 聊天双方的用户信息：页面建好时取自己和聊天对象的资料，交给标题栏和掉线提醒
 */
class ImUserInfoVM : IMViewModel() {

    /** The profiles of both sides, by uid. */
    val userInfoMap = mutableMapOf<Long, UserInfoBean>()

    override fun onInit(mvpContext: IMContext) {
        super.onInit(mvpContext)
        val service = serviceManager.getService(IUserInfoService::class.java)
        // If the target is the user, both requests fill the same single entry.
        for (uid in listOf(AccountUtil.getUid(), mTargetUid)) {
            service?.getUserInfo(uid, object : OnProfileListCallback() {
                // A profile asked of the server: the title bar and the out-of-line notice show it.
                override fun onUISuccess(list: List<UserInfoBean>) {
                    // An empty list keeps whatever the map already holds.
                    val user = list.firstOrNull() ?: return
                    userInfoMap[uid] = user
                    // Every arrival pushes both sides, even when only one has loaded, so either
                    // may be null.
                    mvpContext.imOutOfLineVM.onUserInfoUpdated(myUserInfo(), targetUserInfo())
                    if (uid == mTargetUid) {
                        mvpContext.imTopBarVM.bindTarget()
                    }
                }
            })?.let { userInfoMap[uid] = it }
        }
        // Runs once before any callback, so the notice may first get nulls.
        mvpContext.imOutOfLineVM.onUserInfoUpdated(myUserInfo(), targetUserInfo())
    }

    fun myUserInfo(): UserInfoBean? = userInfoMap[AccountUtil.getUid()]

    fun targetUserInfo(): UserInfoBean? = userInfoMap[mTargetUid]

    /** The chat partner's head frame (0: none; this build has no honor service to set another). */
    private val targetHeadFrame = HeadFrameType()

    fun getHeadFrameType(): HeadFrameType? = targetHeadFrame
}
