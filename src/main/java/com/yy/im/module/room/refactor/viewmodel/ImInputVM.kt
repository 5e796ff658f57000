package com.yy.im.module.room.refactor.viewmodel

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import album.Album
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.emotion.base.EmoticonViewHandler
import com.yy.hiyo.emotion.base.gif.bean.GifSet
import com.yy.im.R
import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMViewModel
import com.yy.im.chatim.adapter.LengthLimitToast
import com.yy.im.module.room.InputLayout
import com.yy.im.module.room.data.InteractiveEmojiData
import com.yy.im.module.room.whatsapp.WhatsAppCallback
import com.yy.im.module.room.whatsapp.WhatsAppInfo
import com.yy.im.module.room.whatsapp.WhatsAppStickerPresenter

/**
 * 底部输入框：发送文本（超长时提示）、相册里的图片、表情面板的大表情、gif 和贴纸，返回键先收起键盘和表情面板
 */
class ImInputVM : IMViewModel(), InputLayout.InputListener, EmoticonViewHandler.EmoticonHandlerCallback,
    WhatsAppCallback {

    private var inputLayout: InputLayout? = null
    /** The sticker page; it has an entrance only in the group its A/B test shows it to. */
    private val stickerPresenter by lazy { WhatsAppStickerPresenter(this) }

    /**
     * Even null is stored, so a later null drops the old layout. The init calls and registrations
     * run only for a non-null one.
     */
    fun setInputLayout(inputLayout: InputLayout?) {
        this.inputLayout = inputLayout
        inputLayout ?: return
        inputLayout.initInput()
        inputLayout.initEmotion()
        inputLayout.initToolbar()
        inputLayout.setInputListener(this)
        inputLayout.emoticonHandler.addEmoticonHandlerCallback(this)
    }

    override fun sendTextMessage(content: String?) {
        // Null, empty and whitespace-only text is dropped with no toast, and the box keeps it.
        if (content.isNullOrBlank()) {
            return
        }
        // length counts UTF-16 units, so one emoji can count as two. The pending toast is removed
        // before posting, so quick repeated sends leave one toast queued. The text stays in the
        // box.
        if (content.length > MAX_TEXT_LENGTH) {
            YYTaskExecutor.removeRunnableFromMainThread(LengthLimitToast)
            YYTaskExecutor.postToMainThread(LengthLimitToast)
            return
        }
        val context = mvpContext as IMContext
        val target = context.imUserInfoVM.targetUserInfo()
        context.imMsgVm.sendText(content, mTargetUid, target?.avatar, target?.nick)
        // Runs only after the send call, so rejected text is never cleared.
        clearInput()
    }

    /** The more button: a picture from the album, sent as a picture message. */
    override fun onMoreClick() {
        Album.pick(mContext) { path -> sendPicture(path) }
    }

    /** The local picture at path, which the send compresses and uploads first. */
    private fun sendPicture(path: String) {
        // Reads only the size and allocates no pixels. A file that can't be decoded leaves
        // outWidth and outHeight at -1.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        sendPicture(path, null, options.outWidth, options.outHeight)
    }

    /** A picture: the local file at localPath, or the remote one at url. */
    private fun sendPicture(localPath: String?, url: String?, width: Int, height: Int) {
        val context = mvpContext as IMContext
        val target = context.imUserInfoVM.targetUserInfo()
        // The key is the path or url followed by the millis, e.g. "a.jpg" at 1234 gives
        // "a.jpg1234". With both null it starts with "null".
        context.imMsgVm.sendChatMessage(localPath, url, "${localPath ?: url}${System.currentTimeMillis()}", mTargetUid,
            target?.avatar, target?.nick, width, height, 0, null, 0)
    }

    /** The panel's emoji page: the big emojis (R.array.im_big_emoji, ids from 1), each sent when tapped. */
    override fun createEmojiPanelView(context: Context): View {
        val page = LinearLayout(context)
        page.contentDescription = context.getString(R.string.im_emoticon_emoji)
        // Ids are index + 1, so the first string is id 1. onEmojiSelected maps back with id - 1.
        context.resources.getStringArray(R.array.im_big_emoji).forEachIndexed { index, regex ->
            val item = TextView(context)
            item.text = regex
            // setPadding takes pixels, so the spacing changes with screen density.
            item.setPadding(24, 24, 24, 24)
            item.setOnClickListener { onEmojiSelected(InteractiveEmojiData().apply { id = (index + 1).toString() }) }
            page.addView(item)
        }
        return page
    }

    /** The panel's sticker page, where its A/B test shows it. */
    override fun createInputHandler(context: Context): View? {
        // A null panel leaves the emoticon panel without a sticker page.
        return stickerPresenter.getStickerPanel(context)?.apply {
            contentDescription = context.getString(R.string.im_emoticon_stickers)
        }
    }

    override fun onEmojiSelected(emoji: InteractiveEmojiData) {
        // A non-numeric id, or one outside the array (e.g. 0), sends nothing.
        val id = emoji.id?.toIntOrNull() ?: return
        val regex = mContext.resources.getStringArray(R.array.im_big_emoji).getOrNull(id - 1) ?: return
        val context = mvpContext as IMContext
        val target = context.imUserInfoVM.targetUserInfo()
        context.imMsgVm.sendEmoji(id, regex, mTargetUid, target?.avatar, target?.nick)
    }

    override fun onGifSelected(gif: GifSet) {
        sendPicture(null, gif.nanoGif.url, gif.nanoGif.width, gif.nanoGif.height)
    }

    /** A sticker is sent as the picture at its address. */
    override fun onStickerClick(info: WhatsAppInfo) {
        // Width and height 0: the sticker's size is not known here.
        sendPicture(null, info.downloadUrl, 0, 0)
    }

    override fun onEmoticonPanelShow(emoticonView: View) {
        // Null when this user has no sticker page; then nothing is told.
        stickerPresenter.getStickerPanel(mContext)?.onShow()
    }

    override fun onEmoticonPanelHide(emoticonView: View) {
    }

    override fun beforeEmoticonShow() {
    }

    override fun beforeInputShow() {
    }

    override fun onInputClosed() {
        closeInput()
    }

    /**
     * Back closes the keyboard or the emoticon panel when either is open, and is then taken;
     * otherwise it is left to the page.
     */
    fun handleBackPress(): Boolean {
        // With no layout, back is never taken.
        val handler = inputLayout?.emoticonHandler ?: return false
        if (handler.isEmoticonViewVisible || handler.isSoftKeyboardShowing) {
            closeInput()
            return true
        }
        return false
    }

    private fun closeInput() {
        inputLayout?.emoticonHandler?.let {
            it.hideSoftKeyboard()
            it.hideEmoticonView()
        }
    }

    /** The input can't be used: there is none, or it is switched off. */
    fun isInputLocked(): Boolean = inputLayout?.isEnabled != true

    /** The emoticon panel is open, so the page keeps its tap-to-close layer up. */
    fun hasPermission(): Boolean = inputLayout?.emoticonHandler?.isEmoticonViewVisible == true

    fun clearInput() {
        inputLayout?.setInputText("")
    }

    companion object {
        /** The longest text one message may carry. */
        const val MAX_TEXT_LENGTH = 500
    }
}
