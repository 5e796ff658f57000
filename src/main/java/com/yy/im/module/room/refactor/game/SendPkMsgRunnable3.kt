/*
 * Runnable that builds a pk message from a game message model and sends it through the IM send
 * service's old HTTP path. A null message or a missing service sends nothing.
 */
package com.yy.im.module.room.refactor.game

import com.yy.appbase.im.GameMessageModel
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.hiyo.im.ImDataFactory
import com.yy.hiyo.im.ImService

internal class SendPkMsgRunnable3(private val model: GameMessageModel) : Runnable {
    override fun run() {
        ImDataFactory.sendPkMsg(model)?.let {
            ServiceManagerProxy.getServiceManager()?.getService(ImService::class.java)?.sendService?.sendOldIMHttpMsg(it, null)
        }
    }
}
