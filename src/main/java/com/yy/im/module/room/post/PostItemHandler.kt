/*
 * Finds a recent post for a chat peer and hands it back for a post card, and likes a shown post
 * from its chat message. onSessionLoaded asks IPostService for the peer's post. It then runs
 * handlePostInfo off the main thread. handlePostInfo accepts only a newer visible post, stores its
 * creation time on the session row, and returns the parsed post. onPostMessage sends a like
 * request, and on success sendLikeMessage marks the message liked, persists it and sends a like IM
 * message. The result lambda of onSessionLoaded may be invoked on a worker thread, so callers must
 * switch threads before touching UI.
 */
package com.yy.im.module.room.post

import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.data.ChatSessionDBBean
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.data.MyBox
import com.yy.appbase.service.IDBService
import com.yy.appbase.service.IUserInfoService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.ResourceUtils
import com.yy.hiyo.bbs.base.bean.PostExtInfo
import com.yy.hiyo.bbs.base.bean.postinfo.BasePostInfo
import com.yy.hiyo.bbs.base.callback.ILikeCallback
import com.yy.hiyo.bbs.base.service.IPostService
import com.yy.hiyo.im.ImDataFactory
import com.yy.hiyo.im.ImService
import com.yy.im.R
import com.yy.im.module.room.refactor.callback.InviteCallback
import com.yy.im.module.room.utils.ImMessageFactory
import net.ihago.bbs.srv.mgr.PostInfo

class PostItemHandler(private val version: PostItemVersion = PostItemVersion.V2) : BasePostCardPresenter() {

    /**
     * Every failure path reports null: no service, a null reply, or a fetch error. The caller then
     * treats the session as having no post.
     */
    override fun onSessionLoaded(uid: Long, db: MyBox<ChatSessionDBBean>, dbBean: ChatSessionDBBean, lastReqTime: Long, result: (info: BasePostInfo?) -> Unit) {
        val service = ServiceManagerProxy.getService(IPostService::class.java)
        if (service == null) {
            result(null)
            return
        }
        service.fetchPostForImPage(uid, object : ICommonCallback<PostInfo> {
            override fun onSuccess(info: PostInfo?, vararg ext: Any?) {
                if (info == null) {
                    result(null)
                } else {
                    // handlePostInfo writes to the session box, so it is moved to the executor
                    // when the callback arrives on the main thread.
                    if (YYTaskExecutor.isMainThread()) {
                        //异步处理
                        YYTaskExecutor.execute {
                            handlePostInfo(db, dbBean, service, lastReqTime, info, result)
                        }
                    } else {
                        handlePostInfo(db, dbBean, service, lastReqTime, info, result)
                    }
                }
            }

            override fun onFail(errCode: Int, msg: String?, vararg ext: Any) {
                MLog.error(tag, "fetchPostForImPage onFail code: $errCode")
                result(null)
            }
        })
    }

    private fun handlePostInfo(box: MyBox<ChatSessionDBBean>, bean: ChatSessionDBBean, service: IPostService, lastTime: Long, info: PostInfo, function: (BasePostInfo?) -> Unit) {
        val post = info.post
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(tag, "post id: ${post?.post_id}")
        }
        // A missing post or a blank id returns null without touching the database.
        if (post == null || post.post_id.isNullOrBlank()) {
            //不插入数据库
            function(null)
        } else {
            // Example: lastTime 1000, created_time 1200, visibility 0 is accepted and
            // lastReqPostTime becomes 1200. A later call passing 1200 for the same post gets null,
            // since 1200 > 1200 is false.
            if (post.created_time > lastTime && post.visibility == 0) {
                //更新
                bean.lastReqPostTime = info.post.created_time
                // The timestamp is saved before parsing, so a post that parsePostInfo rejects is
                // still recorded and not offered again.
                box.updateItem(bean, true)
                val info = service.parsePostInfo(info)
                if (info == null) {
                    function(null)
                } else {
                    function(info)
                }
            } else {
                function(null)
            }
        }
    }

    override fun onCardShown(uid: Long, vmCallback: InviteCallback) {
        val service = ServiceManagerProxy.getService(IUserInfoService::class.java)
        // The nick falls back to an empty string when the service or its cached user info is
        // unavailable, so the tip text is still built.
        val nick = service?.getUserInfo(uid, null)?.nick ?: ""
        vmCallback.updateInviteModel(ImMessageFactory.createMessage(ResourceUtils.getString(R.string.tips_im_post_guide_like, nick), uid))
    }

    override fun onPostMessage(postMessage: ImMessageDBBean) {
        val postId = postMessage.postId
        val info = postMessage.extObj as? BasePostInfo
        // Without a post id there is nothing to like, so no request is sent and no statistic is
        // reported.
        if (postId.isNullOrBlank()) {
            return
        } else {
            val moduleInfo = PostExtInfo()
            moduleInfo.attachPage = 25
            // The token is empty when extObj is not a BasePostInfo.
            moduleInfo.token = info?.token ?: ""
            ServiceManagerProxy.getService(IPostService::class.java).like(postId, true, moduleInfo, object : ILikeCallback {
                override fun onSuccess(pid: String, nums: Long) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(tag, "like post success pid: $pid")
                    }
                    // Only a successful like marks the message and sends the like message. A
                    // failure is only logged.
                    sendLikeMessage(postMessage)
                }

                override fun onFail(pid: String, reason: String?, code: Int) {
                    MLog.error(tag, "like post onFail pid: $pid , code: $code")
                }
            })

            //点赞统计
            info?.let {
                // The click statistic is reported as soon as the request is issued, whatever the
                // like result turns out to be.
                PostLikeStatis.reportLikeClick(it)
            }
        }
    }

    private fun sendLikeMessage(bean: ImMessageDBBean) {
        // The database update and the message send run on the background executor.
        YYTaskExecutor.execute {
            val box = ServiceManagerProxy.getService(IDBService::class.java).boxForCurUser(ImMessageDBBean::class.java)
            // The flag is set on the in-memory bean before the box check, so it stays set even
            // when no box is available.
            bean.isPostLiked = true
            if (box != null) {
                box.updateItem(bean, false)
                //发消息
                val toUserId = bean.toUserId
                val postId = bean.postId ?: ""
                if (!postId.isBlank()) {
                    val pair = ImDataFactory.sendLikePostMsg(toUserId, postId)
                    val service = ServiceManagerProxy.getService(ImService::class.java)
                    // The two values built by sendLikePostMsg are passed through in order. Nothing
                    // is sent if ImService is unavailable.
                    service?.sendService?.sendOldIMToDbMsg(pair.first, pair.second)
                }
            }
        }
    }

    /**
     * V2 unless the constructor was given another version.
     */
    override fun getItemVersion(): PostItemVersion = version
}
