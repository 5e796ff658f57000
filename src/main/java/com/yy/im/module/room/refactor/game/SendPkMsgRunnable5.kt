/*
 * Runnable that turns a game message model into a pk message and posts it over the IM service's
 * old HTTP send. Nothing is sent if the build returns null or the service is absent.
 */
package com.yy.im.module.room.refactor.game

import com.yy.appbase.im.GameMessageModel
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.hiyo.im.ImDataFactory
import com.yy.hiyo.im.ImService

internal class SendPkMsgRunnable5(private val model: GameMessageModel) : Runnable {
    override fun run() {
        ImDataFactory.sendPkMsg(model)?.let {
            ServiceManagerProxy.getServiceManager()?.getService(ImService::class.java)?.sendService?.sendOldIMHttpMsg(it, null)
        }
    }
}
