/*
 * Builds the IM page settings from a launch Bundle into one mutable holder. fromBundle reads game,
 * post, source, target, AI-invitation, room, panel and page-mode extras, each with its own
 * default. After that it asks the message dispatcher synchronously whether a PK match interaction
 * result is waiting. If one is, it marks the page as a PK return and may override the panel type.
 * Panel type codes from both the bundle and the PK result go through resolvePanelType, which maps
 * them to the page's own codes.
 */
package com.yy.im.chatim.msg

import android.os.Bundle
import com.yy.appbase.growth.GrowthMsgDef
import com.yy.appbase.im.GameMessageModel
import com.yy.framework.core.MsgDispatcher
import com.yy.hiyo.bbs.base.BBSReportUtils
import com.yy.hiyo.bbs.base.bean.postinfo.BasePostInfo
import com.yy.hiyo.game.base.PkMatchInteractionResult
import com.yy.hiyo.im.IMPostData
import com.yy.hiyo.im.IMPostUtils

/**
 * Im页面配置参数，由 bundle 解析得到
 */
class ImPageParams{

    companion object {
        /**
         * Never returns null. Each call makes a new instance, so callers do not share one set of
         * settings.
         */
        fun fromBundle(bundle: Bundle?): ImPageParams {
            val param = ImPageParams()
            // With a null bundle every field keeps its declared default, and the PK interaction
            // query below is skipped too.
            bundle?: return param

            //游戏数据
            if (bundle.containsKey("isReturnToWemeet")) {
                param.returnToWemeet = bundle.getBoolean("isReturnToWemeet")
            }
            if (bundle.containsKey("im_game_id")) {
                val gameId = bundle.getString("im_game_id", "")
                // The same "im_game_id" key is read again later into imGameId, so both fields end
                // up holding the same value.
                param.gameId = gameId
            }
            if (bundle.containsKey("from_pk_game_result_page")) {
                param.fromPkGameResultPage = bundle.getBoolean("from_pk_game_result_page", false)
            }
            if (bundle.containsKey("is_pk_game_mode")) {
                param.pkGameMode = bundle.getBoolean("is_pk_game_mode", false)
            }
            if (bundle.containsKey("is_game_win")) {
                param.gameWin = bundle.getBoolean("is_game_win", false)
            }



            //动态广场数据
            if (bundle.containsKey("im_post") && bundle.getSerializable("im_post") is BasePostInfo) {
                // Only a BasePostInfo value is used. A missing post token becomes an empty string,
                // and the page source is derived from the fixed argument 20.
                val post = bundle.getSerializable("im_post") as BasePostInfo?
                param.postToken = post?.token ?: ""
                param.postPgSource = BBSReportUtils.getPostPgSource(20)
                param.post = IMPostUtils.parseToIMPostData(post)
            }




            //Extra配置数据
            param.from = bundle.getInt("bundle_im_from", 0)
            param.pageSource = bundle.getInt("im_page_source", 0)
            // When a bundle is given but has no scene key, 4 is used, which matches the field's
            // declared default.
            param.pageScene = bundle.getInt("im_page_scene", 4)
            // A serializable of another type under this key makes this cast throw.
            param.joinGame =  bundle.getSerializable("bundle_im_join_game") as GameMessageModel?
            param.targetAi = bundle.getBoolean("is_target_ai", false)
            if (bundle.containsKey("target_uid")) {
                param.targetUid = bundle.getLong("target_uid")
            }

            //AI引导游戏邀请
            if (bundle.containsKey("bundle_ai_guide_invation_game")) {
                param.aiGuideInvitation = bundle.getBoolean("bundle_ai_guide_invation_game")
            }
            //IM页面关联的游戏ID
            if (bundle.containsKey("im_game_id")) {
                val imGameId = bundle.getString("im_game_id", "")
                param.imGameId = imGameId
            }


            //房间邀请
            param.roomInvitation = bundle.getBoolean("im_room_invation", false)

            //是否来自Wemeet匹配
            param.fromWemeetMatch = bundle.getBoolean("isFromWemeetMatch", false)


            //指定面板打开类型
            param.panelType = resolvePanelType(bundle.getInt("im_panel_type", 0), param.panelType)

            val aiPushOpen = bundle.getBoolean("bundle_ai_push_invation_type", false)
            param.aiPushInvitationType = aiPushOpen

            param.aiPushFromUid = bundle.getLong("bundle_ai_push_invation_from_uid", 0)
            // When a bundle is given, a missing delay becomes 3. With a null bundle it stays at
            // the field default of 0.
            param.aiPushDelay = bundle.getInt("bundle_ai_push_invation_delay", 3)




            //页面模式与文本
            param.pageMode = bundle.getInt("im_page_mode", 0)
            val textValue = bundle.getString("im_page_text", "")
            param.pageText = textValue



            //PK匹配互动返回 IM
            val result = MsgDispatcher.getInstance().sendMessageSync(GrowthMsgDef.PK_MATCH_INTERACTION_RETURN_IM)
            // Any other return type, including null, leaves pkMatchResult false and keeps the
            // panel type from the bundle. With a PK result, a recognised panel open type overrides
            // the bundle's value, and an unrecognised one keeps it.
            if (result is PkMatchInteractionResult) {
                param.pkMatchResult = true
                param.panelType = resolvePanelType(result.getPanelOpenType(), param.panelType)
                //判断是否有进入动作
                val action = result.getAction()
                // Only action 1 confirms the action; null or any other value leaves
                // pkActionConfirmed false.
                if (action != null && action == 1) {
                    param.pkActionConfirmed = true
                }
            }

            return  param
        }

        //把外部传入的面板类型转换为页面使用的面板类型，无法识别时保留原值
        private fun resolvePanelType(type: Int?, default: Int): Int {
            // Swaps codes 1 and 2 and keeps 3. Any other value, or null, returns the default. For
            // example, a bundle value of 2 gives 1, while 0 keeps the current panelType of 0.
            return when {
                type == 2 -> 1
                type == 1 -> 2
                type == 3 -> 3
                else -> default
            }
        }
    }

    /**
     * 是否需要返回Wemeet
     */
    var returnToWemeet = false

    /**
     * 关联的游戏ID
     */
    var gameId = ""

    /**
     * 是否来自PK游戏结果页
     */
    var fromPkGameResultPage = false

    /**
     * 是否pk游戏
     */
    var pkGameMode = false

    /**
     * 是否获胜
     */
    var gameWin = false

    /**
     * 动态广场的Post数据
     */
    var postToken = ""
    var postPgSource = ""
    var post: IMPostData? = null


    /**
     * 呼起来源
     */
    var from = 0

    /**
     * pageSource 来源
     */
    var pageSource: Int = 0

    /**
     * pageScene: 拉起小游戏的场景
     */
    var pageScene = 4

    /**
     * 加入游戏的消息数据
     */
    var joinGame: GameMessageModel? = null

    /**
     * 邀请AI 游戏指引
     */
    var aiGuideInvitation = false

    /**
     * 聊天对象是否为AI
     */
    var targetAi = false

    /**
     * 聊天对象
     */
    var targetUid = 0L

    /**
     * IM页面的游戏ID
     */
    var imGameId = ""



    /**
     * 房间邀请参数
     */
    var roomInvitation = false

    /**
     * 是否来自Wemeet匹配
     */
    var fromWemeetMatch = false



    /**
     * 面板打开类型
     */
    var panelType = 0
    //是否由PK匹配互动返回IM
    var pkMatchResult = false
    /**
     * Set only while a PK interaction result is being read, and only when its action equals 1.
     */
    var pkActionConfirmed = false


    /**
     * AI推送游戏邀请
     */
    var aiPushInvitationType = false
    var aiPushFromUid: Long = 0
    /**
     * Stays 0 only when fromBundle gets a null bundle; otherwise it is set from the bundle, with 3
     * as the fallback.
     */
    var aiPushDelay: Int = 0

    //页面模式与文本
    var pageMode: Int = 0
    var pageText = ""
}
