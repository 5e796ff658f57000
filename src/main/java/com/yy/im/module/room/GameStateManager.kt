/*
 * Holds process-wide state about the last game played. A game-lifecycle listener fills it, and
 * callers read it through getResultCode and showUsers. registerLifecycle must run before any exit
 * is observed. Its flag is set after the call whether or not a service was found, so later calls
 * do nothing. On each exit the listener marks otherResult. It then either parses the JSON result
 * into winner and loser uid lists or, without a result, sets notStarted unless the exit type is 2.
 * reset clears the flags, lists, rank and score, leaving showUsers and resultType as they were.
 */
package com.yy.im.module.room

import com.yy.appbase.account.AccountUtil
import com.yy.appbase.extension.isTrue
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.base.utils.json.JsonParser
import com.yy.hiyo.game.service.IGameCenterService
import com.yy.hiyo.game.service.bean.GamePlayContext
import com.yy.hiyo.game.service.protocol.GameLifeWrapper

object GameStateManager {

    /**
     * Set when the last exit had no result, an empty winner list, or resulttype "notstart"; it
     * makes getResultCode return 5.
     */
    var notStarted: Boolean = false
    /**
     * Set to true on every game exit, which lets getResultCode return 4 when neither player is a
     * listed winner.
     */
    var otherResult: Boolean = false
    var rank: Int = 0
        private set
    var score: Int = 0
        private set
    private var winners: List<String> = emptyList()
    private var losers: List<String> = emptyList()
    /**
     * Set only while parsing a result: the winners or losers list containing the current account,
     * or the two chat uids in the not-started case.
     */
    var showUsers: List<String> = emptyList()
        private set
    private var resultType: String = ""

    private var registered = false
    fun registerLifecycle() {
        if (!registered) {
            ServiceManagerProxy.getServiceManager()?.getService(IGameCenterService::class.java)?.registerGameLifecycle(
                lifecycleListener
            )
            registered = true
        }
    }

    fun setRankAndScore(rank: Int, score: Int) {
        this.rank = rank
        this.score = score
    }

    private val lifecycleListener = object : GameLifeWrapper() {
        override fun onGameExited(context: GamePlayContext?, gameExitType: Int) {
            super.onGameExited(context, gameExitType)
            val curGid = context?.gameInfo?.gid
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(
                    "GameStateManager",
                    "onGameExited,[reslut:${context?.gameResult}, gameExitType:$gameExitType, curGid:${curGid}]"
                )
            }
            otherResult = true
            notStarted = false
            // A non-empty result is parsed; otherwise exit type 2 leaves notStarted false, and any
            // other type marks the game not started.
            if (context?.gameResult?.isNotEmpty().isTrue) {
                parseGameResult(context!!, context.gameResult!!)
            } else {
                if (gameExitType == 2) {
                    otherResult = true
                } else {
                    //未开始
                    notStarted = true
                    otherResult = true
                }
            }
        }
    }

    private fun parseGameResult(context: GamePlayContext, result: String) {
        try {
            if (result.isNotEmpty()) {
                // The outer JSON holds the payload as a string under "result", which is parsed as
                // a second JSON object.
                val data = JsonParser.obtainJSONObject(result).optString("result", "") ?: ""
                if (data.isNotEmpty()) {
                    val msg = JsonParser.obtainJSONObject(data)
                    val winnerArr = msg.optJSONArray("winners")
                    val loserArr = msg.optJSONArray("losers")
                    resultType = msg.optString("resulttype") ?: ""

                    if (winnerArr == null || winnerArr.length() <= 0 || "notstart" == resultType) {
                        notStarted = true
                        winners = emptyList()
                        losers = emptyList()
                        // With more than two users, the current account and the other user are
                        // shown, e.g. three users gives [selfUid, otherUid]; with two or fewer
                        // users, nobody is shown.
                        showUsers = if (context.allUsers.isNullOrEmpty() || context.allUsers.size <= 2) {
                            emptyList()
                        } else {
                            listOf(AccountUtil.getUid().toString(), context.otherUserInfo.uid.toString())
                        }


                        return
                    }

                    winners = (0 until winnerArr.length()).map {
                        winnerArr.optString(it, "")
                    }

                    losers = if (null == loserArr || loserArr.length() <= 0) emptyList() else {
                        (0 until loserArr.length()).map {
                            loserArr.optString(it)
                        }
                    }

                    notStarted = false
                    showUsers = if (isWinner()) winners else if (isLoser()) losers else emptyList()
                }
            }
        } catch (e: Exception) {
            MLog.error("GameStateManager", "parseGameResult result:$result, exception:$e")
        }
    }

    /**
     * Checked in order: not started gives 5, self a winner 3, other a winner 4, any exit seen 4,
     * else -1; with winners ["42"], self 42 gives 3, and self 7 with other 42 gives 4.
     */
    fun getResultCode(selfUid: Long, otherUid: Long): Int {
        return if (notStarted) {
            5
        } else {
            when {
                winners.contains(selfUid.toString()) -> {
                    3
                }
                winners.contains(otherUid.toString()) -> {
                    4
                }
                otherResult -> {
                    4
                }
                else -> {
                    -1
                }
            }
        }
    }

    private fun isWinner(): Boolean {
        return winners.contains(AccountUtil.getUid().toString())
    }
    private fun isLoser(): Boolean {
        return losers.contains(AccountUtil.getUid().toString())
    }

    fun reset() {
        notStarted = false
        otherResult = false
        winners = emptyList()
        losers = emptyList()
        rank = 0
        score = 0
    }
}
