/*
 * Feeds the result of the coin-enough check that PkOverdueInviteParser sends back into invite
 * handling. The stored continuation runs only on a successful result whose status is 1.
 */
package com.yy.im.parse.item

import com.yy.appbase.callback.ICommonCallback
import com.yy.base.logger.MLog
import com.yy.hiyo.game.base.bean.CheckGoinConifg
import com.yy.hiyo.im.base.MsgData

class CoinCheckCallback(private val continueAction: Runnable, private val parser: PkOverdueInviteParser, private val msgData: MsgData) : ICommonCallback<CheckGoinConifg> {
    override fun onSuccess(data: CheckGoinConifg?, vararg args: Any?) {
        onSelfCoinChecked(data, *args)
    }

    override fun onFail(code: Int, msg: String, vararg args: Any?) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(parser.parserName, "check self coin fail,code:%d, msg:%s", code, msg)
        }
    }

    fun onSelfCoinChecked(data: CheckGoinConifg?, vararg args: Any?) {
        if (data != null) {
            // A null result or any status other than 1 skips the continuation, as onFail does, so
            // the invite is dropped and only logged.
            if (data.status == 1) {
                continueAction.run()
            }
        }
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(parser.parserName, "check self coin finish,data:%s", data)
        }
    }
}
