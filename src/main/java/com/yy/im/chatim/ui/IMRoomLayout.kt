/*
 * Builds the IM chat room view. It inflates the room layout into this frame layout, then hands the
 * title, message list, input, record and other child views to the matching view models held by the
 * IMContext, and shows the voice view at once.
 */
package com.yy.im.chatim.ui

import android.view.LayoutInflater
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.im.R
import com.yy.im.chatim.IMContext

class IMRoomLayout : YYFrameLayout {

    constructor(context: IMContext) : super(context.context) {
        // Inflation must come first, because every findViewById below looks up a view it creates.
        LayoutInflater.from(context.context).inflate(R.layout.layout_main_im_room_new, this)
        context.imTopBarVM.setTitleLayout(findViewById(R.id.im_title_layout))
        context.inChatRoomVM.setPlaceHolder(findViewById(R.id.placeholder_in_chatroom))
        context.imPublicScreenVM.setRecyclerView(findViewById(R.id.rv_chat))
        context.imInputVm.setInputLayout(findViewById(R.id.input_layout))
        context.emptyViewVM.bindView(findViewById(R.id.view_click))
        context.gameVM.setGameIconGuide(findViewById(R.id.mGameIconGuide))
        context.recordVM.setContainer(findViewById(R.id.recordLayer))
        // showVoiceView is called only after setContainer has given recordVM its container.
        context.recordVM.showVoiceView()
        context.postVM.bindViews(findViewById(R.id.view_post_quote), findViewById(R.id.btnHiGuide))
        context.imBottomVM.setUnreadCounts(findViewById(R.id.tv_unread_counts))
    }

}
