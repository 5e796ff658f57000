/*
 * Fills the shared paged list with the signed-in user's fans: each page request goes to the
 * relation service's fans list, and the count line uses the fans string.
 */
package com.yy.im.friend.fans

import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.utils.ResourceUtils
import com.yy.hiyo.relation.base.IRelationListCallback
import com.yy.hiyo.relation.base.IRelationService
import com.yy.im.R
import com.yy.im.friend.BaseFansFollowPresenter
import net.ihago.room.srv.follow.EPath

/** The fans tab: who follows the signed-in user, newest first. */
class FansPresenter : BaseFansFollowPresenter(EPath.PATH_FANS_LIST.value, TAB_ID) {

    override fun request(offset: Int, limit: Int, callback: IRelationListCallback) {
        val relations = ServiceManagerProxy.getService(IRelationService::class.java)
        // Without the relation service the request fails at once through onError, so loading ends
        // and the page reacts as it does to any failed request.
        if (relations == null) {
            callback.onError(-1, "no relation service")
            return
        }
        relations.requestFansList(offset, limit, callback)
    }

    override fun countText(total: Int): String = ResourceUtils.getString(R.string.fans_list_count, total)

    companion object {
        /** The tab id the window gives the fans tab. */
        const val TAB_ID = 2
    }
}
