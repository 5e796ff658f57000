/*
 * Watches one invite row's game download view and, when a download finishes while the holder's
 * isDownloading flag is set, joins the game by replaying a content click on the row's join button
 * through the event callback. The flag ties the two together: every finish event clears it, so a
 * later finish causes no second join.
 */
package com.yy.im.module.room.holder

import android.view.View
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYTextView
import com.yy.hiyo.game.base.bean.GameDownloadInfo
import com.yy.hiyo.game.base.widget.GameDownloadingView
import com.yy.im.R
import com.yy.im.model.ChatMessageData

internal class DownloadStateListener internal constructor(val view: View, private val holder: GameInviteHolder) : GameDownloadingView.IDownloadStateListener {
    override fun onStateChange(state: GameDownloadInfo.DownloadState) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("AbstractChatGameInviteHolder", "mDownloadView onStateChange gid: %s, state: %s, isDownloading: %b", view.findViewById<GameDownloadingView>(R.id.game_download_view).gid, state, holder.isDownloading)
        }

        // Any other state is only logged.
        if (state == GameDownloadInfo.DownloadState.download_finish) {
            // 加入游戏
            if (holder.isDownloading) {
                holder.eventCallback?.onContentClick(view.findViewById<YYTextView>(R.id.invite_join), holder.data as ChatMessageData?)
            }
            // The flag is cleared even when no join was sent, so a repeated finish event stays
            // silent.
            holder.isDownloading = false
        }
    }
}
