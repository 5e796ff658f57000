/*
 * Builds a GameInvitePresenter whose listener, once a game is ready to invite, tags the game and
 * asks the IM game view model to send the invite request.
 */
package com.yy.im.module.room.refactor.game

import com.yy.hiyo.game.base.bean.GameInfo
import com.yy.im.module.room.GameInvitePresenter

private typealias GameInviteListener = GameInvitePresenter.GameInviteListener
internal class InvitePresenterFactory(private val vm: IMGameVM) : () -> GameInvitePresenter {
    override fun invoke(): GameInvitePresenter =
        GameInvitePresenter(object : GameInviteListener {
            override fun onReadyToInvite(info: GameInfo?) {
                info?.let {
                    // Source 3 marks invites started from this presenter; a null game sends
                    // nothing.
                    info.setImGameInviteSource(3)
                    vm.sendGameInviteRequest(it, null)
                }
            }
        })
}
