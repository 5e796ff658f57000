/*
 * Decides whether to show a greeting guide in a chat with another user and drives the follow-up
 * actions through a listener. checkSocialGuide works out the decision on a background task in
 * runSocialGuideFlow and stores the result per uid in a companion cache. It then either reports
 * the guide as shown or hands over sticker JSON, and it can also request recommended games by RPC.
 * Those games are turned into JSON for onFocusRecommend. loadHiContent separately picks a greeting
 * template from remote config by scene. hiEnabled and hiSent hold the last decision until reset.
 */
package com.yy.im.module.room.utils

import android.util.LongSparseArray
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.data.UserInfoBean
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.unifyconfig.BssCode
import com.yy.appbase.unifyconfig.UnifyConfig
import com.yy.appbase.unifyconfig.config.NoSocialGuideConfig
import com.yy.base.env.RuntimeContext
import com.yy.base.imageloader.ImageLoader
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.SystemUtils
import com.yy.base.utils.json.JsonParser
import com.yy.hiyo.game.base.bean.GameInfo
import com.yy.hiyo.game.service.IGameInfoService
import com.yy.hiyo.im.base.data.IIMdata
import com.yy.hiyo.mixmodule.base.whatsappsticker.bean.Sticker
import com.yy.hiyo.proto.ProtoManager
import com.yy.hiyo.proto.callback.SimpleProtoCallback
import com.yy.im.R
import com.yy.im.module.room.holder.ListGameInfo
import net.ihago.act.api.lowactive.GetSocialPlayGamesReq
import net.ihago.act.api.lowactive.GetSocialPlayGamesRsp
import kotlin.random.Random

class NoSocialGuideHandler {

    /**
     * Set to the latest decision of checkSocialGuide. Nothing in this class reads it except to
     * write the cache.
     */
    private var focusing = false

    /**
     * True when the last shown guide needs the user to type or pick content, which is the branch
     * where notifyHiEmotion ran.
     */
    var hiEnabled = false //是否需要用户输入内容
        private set

    //点击关注后是否发送打招呼消息（自动发送）
    var hiSent = false
        /**
         * True when the last shown guide took the direct path (notifyGuideShown). It is always the
         * opposite of hiEnabled after a shown guide.
         */
        private set

    /**
     * Every notification goes through a safe call, so with no listener set the results are
     * silently dropped.
     */
    private var listener: NoSocialGuideListener? = null

    fun setListener(listener: NoSocialGuideListener?) {
        this.listener = listener
    }

    fun checkSocialGuide(
            scene: Int,
            targetUid: Long,
            gameIdFromResult: String,
            messageHistories: List<IIMdata>,
            needHi: Boolean,
            block: (Boolean) -> Unit
    ) {
        val oppositeUid = targetUid
        // A uid with no cached entry counts as not focused. The cached value is this handler's own
        // previous decision, so it is not an answer fetched from the server.
        val oppositeFocus = targetCache[oppositeUid] ?: false
        // The history is copied with toList so the background decision works on a snapshot that
        // later changes by the caller cannot affect.
        runSocialGuideFlow(
                scene,
                messageHistories.toList(),
                oppositeFocus,
                needHi
        ) { show, isEnable, showRecommendGameList ->
            focusing = show
            // Stored before anything else, so the next call for the same uid flips the outcome. A
            // shown guide (true) makes the next call see oppositeFocus true and decide false. The
            // call after that sees false and can show the guide again.
            targetCache.put(oppositeUid, focusing)
            if (focusing) {
                //展示推荐游戏列表
                if (showRecommendGameList && gameIdFromResult.isNotEmpty()) {
                    // Only reachable when needHi was true and the uid was not marked focused,
                    // because showRecommendGameList is false otherwise.
                    findFocusGameInfoList(
                            AccountUtil.getUid(),
                            oppositeUid,
                            gameIdFromResult
                    )
                }
                // isEnable is the hiClick flag, which equals needHi, so a caller asking for a
                // greeting gets the direct path.
                if (isEnable) {
                    //不需要用户输入内容
                    hiEnabled = false
                    hiSent = true
                    //直接发送命令
                    notifyGuideShown(oppositeUid)
                } else {
                    //需要用户输入, 展示默认输入框内容
                    hiEnabled = true
                    hiSent = false
                    notifyHiEmotion(oppositeUid)
                }

            }
            // Called whether or not the guide is shown, and only after the background decision has
            // completed.
            block(focusing)
        }
    }

    /**
     * Clears only the two public flags. The per-uid cache and focusing keep their values.
     */
    fun reset() {
        hiSent = false
        hiEnabled = false
    }

    companion object {
        /**
         * Companion-level, so it is shared by every handler instance for the life of the process.
         * No method here ever removes entries from it.
         */
        private val targetCache = LongSparseArray<Boolean>()
    }

    //找用户打招呼的模板
    fun loadHiContent(
            scene: Int,
            selfInfo: UserInfoBean?,
            oppositeInfo: UserInfoBean?,
            callback: (String, Int) -> Unit
    ) {
        // Captured locals shared between the background runnable that fills them and the
        // completion runnable that reads them.
        var content: String? = null
        var index: Int = 0

        YYTaskExecutor.execute(Runnable {
            val configData = UnifyConfig.getConfigData(BssCode.NOSOCIAL_GUIDE_CONFIG)
            if (configData is NoSocialGuideConfig) {
                // Scene 1 maps to game, 2 to channel, 3 to BBS, and any other value to the normal
                // template set.
                val hiTemplates = when (scene) {
                    1 -> configData.getHiTemplatesFromGame(selfInfo, oppositeInfo)
                    2 -> configData.getHiTemplatesFromChannel(selfInfo, oppositeInfo)
                    3 -> configData.getHiTemplatesFromBBS(selfInfo, oppositeInfo)
                    else -> configData.getHiTemplatesFromNormal(selfInfo, oppositeInfo)
                }

                if (hiTemplates.isNotEmpty()) {
                    // Picks a uniform random template. The index is returned to the caller
                    // together with the text.
                    index = Random.nextInt(hiTemplates.size)
                    content = hiTemplates[index]
                }
            }
        }, Runnable {
            MLog.debug(
                    "NoSocialGuideHandler",
                    "findHiTemplates scene: $scene, content: $content, lg: ${SystemUtils.getSystemLanguage()}"
            )
            if (content == null) {
                // Fallback when the config is missing or has no templates. The index is 0, except
                // for scene 3, which reports 1.
                index = 0

                content = when (scene) {
                    1 -> RuntimeContext.sApplicationContext.getString(R.string.no_social_guide_hi_content_from_game)
                    2 -> RuntimeContext.sApplicationContext.getString(R.string.no_social_guide_hi_content_from_channel)
                    3 -> {
                        index = 1
                        RuntimeContext.sApplicationContext.getString(R.string.no_social_guide_hi_content_from_bbs)
                    }
                    else -> {
                        RuntimeContext.sApplicationContext.getString(R.string.no_social_guide_hi_content_from_normal)
                    }
                }
            }
            // content is non-null here because the fallback branch always assigns a string, so the
            // empty default is never used.
            callback(content ?: "", index)
        })
    }


    /**
     * Plain holder of event code, target uid and optional index and key. The empty companion
     * object gives a target for extensions.
     */
    class GuideEvent(val event: Int, val toUid: Long, val index: Int?, val key: String?) {
        companion object
    }


    interface NoSocialGuideListener {
        fun onGuideShown(targetUid: Long)
        fun onFocusRecommend(currentGame: String, oppositeUid: Long, recommend: String)
        fun onHiContent(uid: Long, content: String)
    }

    /**
     * Reduces each GameInfo to the id, name, mode as text and icon fields of ListGameInfo before
     * serializing.
     */
    private fun buildGameListJson(gameInfoList: List<GameInfo>): String {
        val list =
                gameInfoList.map {
                    ListGameInfo(
                            it.gid,
                            it.gname,
                            it.gameMode.toString(),
                            it.iconUrl
                    )
                }
        // A serialization failure is logged and returns an empty string instead of throwing, so
        // the listener still gets called.
        return try {
            val json = JsonParser.toJson(list)
            MLog.debug("NoSocialGuideHandler", "generateRecommendGameContent $json")
            json
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 1. 我关注对方
     * 2. 上一个状态不是“对方关注你”的状态
     * 3. 上一次来源 打招呼按词模板
     * 显示推荐游戏列表
     */
    private fun runSocialGuideFlow(
            scene: Int,
            list: List<IIMdata>,
            oppositeFocus: Boolean,
            needHi: Boolean,
            callback: (Boolean, Boolean, Boolean) -> Unit
    ) {
        var result = false              //是否关注
        var hiClick = true              //是否消耗打招呼指令
        var showRecommendGames = true   //是否显示推荐游戏列表
        var needHiContent = false       //是否需要打招呼
        YYTaskExecutor.execute(
                Runnable {
                    result = needHi || list.isEmpty()
                    needHiContent = result && !oppositeFocus
                    if (!needHi) {
                        hiClick = false
                    }
                    if (oppositeFocus || !hiClick) {
                        showRecommendGames = false
                    }
                },
                Runnable {
                    MLog.debug(
                            "NoSocialGuideHandler",
                            "runSocialGuideFlow scene: $scene, oppositeFocus: $oppositeFocus, needHiContent: $needHiContent"
                    )
                    callback(needHiContent, hiClick, showRecommendGames)
                }
        )
    }

    /**
     * self is the current account and opposite is the chat partner. The server returns games
     * linked to the pair and the current game.
     */
    private fun findFocusGameInfoList(
            self: Long,
            opposite: Long,
            currentGame: String
    ) {
        MLog.debug("NoSocialGuideHandler", "findFocusGameInfoList self: $self, opposite: $opposite, currentGame: $currentGame")
        // checkSocialGuide already checks for an empty id, so this guard only matters for other
        // callers.
        if (currentGame.isEmpty()) {
            return
        }
        val req = GetSocialPlayGamesReq.Builder()
                .uid_a(self)
                .uid_b(opposite)
                .game_id(currentGame).build()

        ProtoManager.getInstance().sendRpc(
                req,
                object : SimpleProtoCallback<GetSocialPlayGamesRsp>() {
                    override fun onResponse(response: GetSocialPlayGamesRsp, extra: Long, reason: String?) {
                        super.onResponse(response, extra, reason)
                        MLog.debug("NoSocialGuideHandler", "findFocusGameInfoList success: ${response.games.size}")
                        // On success the game list is built off the main thread, and the listener
                        // gets the JSON together with the original game id.
                        handleResponse(
                                response,
                                callback = { listJson ->
                                    listener?.onFocusRecommend(currentGame, opposite, listJson)
                                }
                        )
                    }

                    // Errors are only logged, so the listener gets no onFocusRecommend call when
                    // the request fails.
                    override fun onError(reason: String?, code: Int) {
                        super.onError(reason, code)
                        MLog.error("NoSocialGuideHandler", "findFocusGameInfoList error: $reason")
                    }
                }
        )

    }

    /**
     * Turns server game ids into locally known GameInfo entries and delivers the JSON through the
     * callback on the main thread.
     */
    private fun handleResponse(
            response: GetSocialPlayGamesRsp,
            callback: (String) -> Unit
    ) {
        YYTaskExecutor.execute(Runnable {
            MLog.debug("NoSocialGuideHandler", "handleResponse response size: ${response.games.size}")
            val gameInfoList = mutableListOf<GameInfo>()
            val gameInfoService = ServiceManagerProxy.getService(
                    IGameInfoService::class.java
            )
            // Ids unknown to the game service, or all ids when the service is missing, are skipped
            // and leave the list shorter.
            response.games?.forEach {
                val gameInfo = gameInfoService?.getGameInfoByGid(it.id)
                MLog.debug("NoSocialGuideHandler", "foreach game: ${it.id}, name: ${it.name}, find: ${gameInfo != null}")
                // The check runs before adding, so up to four games pass. With six found games,
                // the sizes 0, 1, 2 and 3 allow adds and the fifth is refused.
                if (gameInfo != null && gameInfoList.size <= 3) {
                    gameInfoList.add(gameInfo)
                }
            }
            val listJson = buildGameListJson(gameInfoList)
            YYTaskExecutor.postToMainThread(Runnable {
                callback(listJson)
            })
        })

    }

    /**
     * Used on the path that needs no user input.
     */
    private fun notifyGuideShown(targetUid: Long) {
        listener?.onGuideShown(targetUid)
    }

    /**
     * Sends the sticker list as a raw JSON string and warms the image cache for it.
     */
    private fun notifyHiEmotion(targetUid: Long) {
        var stickerString: String? = null
        val configData = UnifyConfig.getConfigData(
                BssCode.NOSOCIAL_GUIDE_CONFIG
        )
        if (configData is NoSocialGuideConfig) {
            stickerString = configData.emotionTemplates
            MLog.debug("NoSocialGuideHandler", "notifyHiEmotion stickerString: $stickerString")
        }
        // A null or empty config value falls back to a built-in list of four stickers with file
        // names and download URLs.
        if (stickerString == null || stickerString.isEmpty()) {
            stickerString = """
[{
      "image_file": "day5.webp",
      "download_url": "https://static.example/stickers/82eda7ca1ca974a931c13c84add3f938/day5.webp"
    },
    {
      "image_file": "2invite01.webp",
      "download_url": "https://static.example/stickers/d40d57c671e6ec5a9a8137fefff67a5f/2invite01.webp"
    },
    {
      "image_file": "3invite02.webp",
      "download_url": "https://static.example/stickers/3b84b8fc707fa5cf69cbbaabf43e287a/3invite02.webp"
    },
    {
      "image_file": "2invite04.webp",
      "download_url": "https://static.example/stickers/d29001854c8217160b096af692c020db/2invite04.webp"
    }]
""".trimIndent()
        }
        // Preloading runs in the background. A malformed JSON string only logs a stack trace and
        // does not stop the notification below.
        YYTaskExecutor.execute(Runnable {
            try {
                //预加载webp图
                val stickers = JsonParser.parseJsonList(
                        stickerString,
                        Sticker::class.java
                )
                stickers.forEach {
                    ImageLoader.preloadImage(RuntimeContext.sApplicationContext, it.downloadUrl)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })

        // Called at once, without waiting for the preload to finish, and it receives the unparsed
        // JSON string.
        listener?.onHiContent(
                targetUid,
                stickerString ?: ""
        )
    }
}
