/*
 * Fills the shared paged list with the users the signed-in user follows: pages come from the
 * relation service's follow list, and the count line uses the follow string. FollowListController
 * builds it for its window.
 */
package com.yy.im.friend.follow

import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.utils.ResourceUtils
import com.yy.hiyo.relation.base.IRelationListCallback
import com.yy.hiyo.relation.base.IRelationService
import com.yy.im.R
import com.yy.im.friend.BaseFansFollowPresenter
import net.ihago.room.srv.follow.EPath

/** The follow tab: whom the signed-in user follows, newest first. */
class FollowPresenter : BaseFansFollowPresenter(EPath.PATH_FOLLOW_LIST.value, TAB_ID) {

    override fun request(offset: Int, limit: Int, callback: IRelationListCallback) {
        val relations = ServiceManagerProxy.getService(IRelationService::class.java)
        // A missing relation service answers at once with onError, so the caller's loading flag is
        // cleared just as for a failed request.
        if (relations == null) {
            callback.onError(-1, "no relation service")
            return
        }
        relations.requestFollowList(offset, limit, callback)
    }

    override fun countText(total: Int): String = ResourceUtils.getString(R.string.follow_list_count, total)

    companion object {
        /** The tab id the window gives the follow tab. */
        const val TAB_ID = 1
    }
}
