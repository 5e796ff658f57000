/*
 * Function object returning a new GameInviteJoiner on each invoke.
 */
package com.yy.im.module.room.refactor.game

internal object GameInviteJoinerFactory : () -> GameInviteJoiner {
    override fun invoke(): GameInviteJoiner = GameInviteJoiner()
}
