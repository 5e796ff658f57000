package com.yy.im.recharge.bottommenu.listener

/**
 * A tap on a row of the recharge account's bottom tabs or of a tab's menu: the row's item and its
 * position.
 */
interface MenuClickListener {
    /**
     * Each caller picks T, and nothing here checks data's type.
     */
    fun <T> onItemClick(data: T, position: Int)
}
