/*
 * Reports a like click on a post card as two statistics events. The first uses the same event id
 * as the card's show report, and the second carries post details such as tag, type and request
 * source.
 */
package com.yy.im.module.room.post

import com.yy.hiyo.bbs.base.bean.TagBean
import com.yy.hiyo.bbs.base.bean.postinfo.BasePostInfo
import com.yy.yylite.commonbase.hiido.HiidoEvent
import com.yy.yylite.commonbase.hiido.HiidoStatis

object PostLikeStatis {
    fun reportLikeClick(postInfo: BasePostInfo) {
        // A missing creator uid is reported as 0 and a missing post id as an empty string, in both
        // events.
        val actUid = postInfo.creatorUid ?: 0L
        val postId = postInfo.postId ?: ""
        HiidoStatis.reportEvent(
            HiidoEvent.obtain()
                .eventId("20023799")
                .put("function_id", "im_posts_likebtn_click")
                .put("act_uid", actUid.toString())
                .put("recommend_post_id", postId)
        )

        HiidoStatis.reportEvent(
            HiidoEvent.obtain()
                .eventId("20036879")
                .put("function_id", "post_good_click")
                .put("post_pg_source", "15")
                .put("subject_id", firstTag(postInfo)?.mTopicId.orEmpty())
                .put("tag_id", firstTag(postInfo)?.mId.orEmpty())
                .put("send_post_uid", actUid.toString())
                .put("post_type", postTypeCode(postInfo))
                .put("post_id", postId)
                .put("activity_id", postInfo.activityId)
                .put("good_type", "1")
                .put("request_source", postInfo.requestSource.toString())
        )
    }

    private fun firstTag(info: BasePostInfo): TagBean? {
        val list = info.mTags
        // A null or empty tag list gives null, which the caller turns into an empty subject_id and
        // tag_id.
        return if (list.isNullOrEmpty()) null else list[0]
    }

    private fun postTypeCode(info: BasePostInfo): String {
        // Maps postType to the reported code; for example, postType 3 reports "2", and any
        // unlisted type reports an empty string.
        return when (info.postType) {
            3 -> "2"
            5 -> "3"
            2 -> "7"
            4 -> "9"
            else -> ""
        }
    }
}
