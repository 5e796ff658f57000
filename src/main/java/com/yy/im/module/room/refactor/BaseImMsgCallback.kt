/*
 * Provides empty default handlers for chat-room events such as send results, taps, long presses,
 * menus, game invites and lifecycle, so a subclass overrides only what it needs. isSelectable
 * defaults to false and getHeadFrameType to null. The one shared piece of logic, shouldShowTime,
 * decides whether a message gets a time label from its position in the list that getMessageList
 * returns. The base getMessageList returns an empty list, so without an override shouldShowTime
 * returns false.
 */
package com.yy.im.module.room.refactor

import android.app.Activity
import android.view.View
import androidx.core.util.Pair
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.kvo.HeadFrameType
import com.yy.hiyo.game.base.bean.GameInfo
import com.yy.hiyo.im.base.data.IIMdata
import com.yy.im.model.ChatMessageData
import com.yy.im.module.room.callback.OutOfLineCallback
import com.yy.im.module.room.data.OfficialGamePushInfo
import com.yy.im.module.room.utils.NoSocialGuideHandler

abstract class BaseImMsgCallback {

    open fun onSendResult(msgId: String?, errorCode: String?, isNotice: Boolean, from: String?, key: Long, tip: String?) {}

    open fun onLinkClick(url : String?) {}

    open fun onRefresh(){}
    open fun bindMessage(messageData : ChatMessageData, position: Int) {}
    open fun onDestroy(){}

    open fun onClear(){}

    open fun onTimeUpdate(id: Long, delta : Int){}

    open fun onMessageLongPress(container : View?, messageData: ChatMessageData?) {
    }

    open fun onMessageResend(messageData: ChatMessageData?){

    }

    open fun onMessageRevoke(messageData: ChatMessageData?) {

    }

    open fun onAvatarClick(clickView : View?, messageData : ChatMessageData?){

    }

    open fun onContentClick(clickView : View?, messageData : ChatMessageData?){

    }

    open fun onOfficialPush(messageData : ChatMessageData?, position: Int, pushInfoBean: OfficialGamePushInfo?) {}

    open fun onMessageMenu(data: ChatMessageData?, clickView: View?){

    }

    open fun queryStatus(channelId: String?, blocked: Boolean, callback: OutOfLineCallback<Pair<String, Boolean>>?){

    }

    open fun onStatusClick(clickView : View?, data : ChatMessageData?){

    }

    open fun onActivityResult(activity : Activity?, requestCode: Int, imagePath: String?){

    }

    open fun onTextChanged(s: String?, num : Int){

    }

    open fun onPanelHide(){

    }

    open fun onGameInvite(from: Int, myselfInvite: Boolean, gameInfo: GameInfo?, logUrl: String?, ext: Map<String, Any>?){

    }

    open fun onCustomItem(event: NoSocialGuideHandler.GuideEvent?){

    }

    open fun isSelectable(messageData: ChatMessageData?) : Boolean{
        return false
    }

    open fun getHeadFrameType() : HeadFrameType?{
        return null
    }

    open fun onMessageAdded(postMessage: ImMessageDBBean){

    }

    open fun onGameRoomInfo(gid: String?, pid: String?, roomId: String?, msgId: Long, gameCode : String?, pic: String?,
                            mode: Int, state: Int, amount: Int, roomName: String?, roomTypeValue: Int) {

    }

    open fun onResume(){}
    open fun onPause(){}

    /**
     * Returns false for null data or a message without a DB bean. It also returns false when data
     * is not in the list, since indexOf then gives -1 and the final check needs index - 1 >= 0.
     */
    fun shouldShowTime(data: ChatMessageData?): Boolean {
        if(data == null || data.messageDBBean == null) return false
        val msgList = getMessageList()
        val index = msgList.indexOf(data)
        // The gap threshold is one minute in milliseconds. A previous send time of 1,000,000 and
        // this one at 1,061,000 differ by 61,000, so the time is shown.
        val df = 60 * 1000
        // The first message shows a time unless its msgType is 16. The second shows one unless its
        // type is 16, in which case it falls through to the gap check.
        if (index == 0) {
            return data.messageDBBean!!.msgType != 16
        } else if (1 == index && !msgList.isEmpty() && data.messageDBBean!!.msgType != 16) {
            return true
        }
        // otherwise compare with the previous message's send time
        return index - 1 >= 0 && msgList[index - 1]!!.messageDBBean != null
                && data.message.sendTime - msgList[index - 1]!!.messageDBBean!!.sendTime > df
    }

    open fun getMessageList() : MutableList<IIMdata> {
        return mutableListOf()
    }
}
