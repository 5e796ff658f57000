/*
 * Looks up a chat partner's posts and returns the first visible one that is newer than since, for
 * the post card. onSessionLoaded asks IPostService for the first 20 posts of uid. When that
 * callback arrives on the main thread, it hands handlePosts to YYTaskExecutor.execute instead of
 * calling it directly. handlePosts saves the chosen post's creation time into the session bean
 * before parsing the post. Any failure, including a missing service or no matching post, calls
 * result with null.
 */
package com.yy.im.module.room.post

import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.data.ChatSessionDBBean
import com.yy.appbase.data.MyBox
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.bbs.base.bean.postinfo.BasePostInfo
import com.yy.hiyo.bbs.base.service.IPostService
import common.Page
import net.ihago.bbs.srv.mgr.GetUserPostInfoRes

/**
 * @Description 拉取post的数据
 */
class PostInfoFetcher(private val version : PostItemVersion = PostItemVersion.V1) : BasePostCardPresenter(){
    override fun onSessionLoaded(
        uid: Long,
        db: MyBox<ChatSessionDBBean>,
        dbBean: ChatSessionDBBean,
        since: Long,
        result: (BasePostInfo?) -> Unit
    ) {
        val proxy = ServiceManagerProxy.getService(IPostService::class.java) ?: return result.invoke(null)
        val page = Page.Builder().offset(0).snap(0).limit(20).build()
        proxy.getUserPostInfo(uid, null, page, object : ICommonCallback<GetUserPostInfoRes> {
            override fun onSuccess(res: GetUserPostInfoRes?, vararg ext: Any?) {
                if (res == null) return result.invoke(null)
                if (YYTaskExecutor.isMainThread()) {
                    YYTaskExecutor.execute { handlePosts(db, dbBean, proxy, since, res, result) }
                } else {
                    handlePosts(db, dbBean, proxy, since, res, result)
                }
            }

            override fun onFail(errCode: Int, msg: String?, vararg ext: Any?) {
                MLog.error(tag, "getUserPostInfo onFail code: $errCode")
                result.invoke(null)
            }
        })
    }

    private fun handlePosts(box : MyBox<ChatSessionDBBean>,
                            bean: ChatSessionDBBean,
                            proxy : IPostService,
                            since: Long,
                            res : GetUserPostInfoRes,
                            callback: (BasePostInfo?) -> Unit) {
        val infos = res.posts.toList()
        if (infos.isEmpty()) {
            return callback.invoke(null)
        }
        // Posts are scanned in response order, not sorted by time. With since = 100 and posts
        // created at 90, 150 (visibility 1) and 200 (visibility 0), the one at 200 is picked. A
        // missing created_time counts as 0.
        val postInfo = infos.firstOrNull { it?.post != null && it.post?.created_time?:0L > since
                && (it.post?.visibility ?: -1) == 0 } ?: return callback.invoke(null)
        bean.lastReqPostTime = postInfo.post.created_time

        // The bean is saved before parsing, so lastReqPostTime moves forward even when
        // parsePostInfo returns null.
        box.updateItem(bean, true)
        val post = proxy.parsePostInfo(postInfo) ?: return callback.invoke(null)
        callback.invoke(post)
    }

    override fun getItemVersion(): PostItemVersion {
        return version
    }
}
