package com.yy.im

/**
 * The bubbles of the chat's message rows: the received one and the sent one. The rows name them
 * both as receiveBackgroundRes/sendBackgroundRes and as getReceivedBackground/getSentBackground.
 */
object BubbleBackgroundRes {

    fun receiveBackgroundRes(): Int = R.drawable.bg_im_bubble_received

    fun sendBackgroundRes(): Int = R.drawable.bg_im_bubble_sent

    /**
     * Alias of receiveBackgroundRes, so both names always give the same drawable.
     */
    fun getReceivedBackground(): Int = receiveBackgroundRes()

    /**
     * Alias of sendBackgroundRes, so both names always give the same drawable.
     */
    fun getSentBackground(): Int = sendBackgroundRes()
}
