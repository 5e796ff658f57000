package com.yy.hiyo.im.base.data

/**
 * One change to the messages a chat screen shows: the messages and what to do with them. isSyncDb
 * makes a DEL remove them from the store too; isInit marks the list the screen first loads.
 */
class ImMsgScreenData(
    val list: List<IIMdata>?,
    val status: ListDataState,
    val isSyncDb: Boolean = false,
    val isInit: Boolean = false,
    val insertIndex: Int = 0
)
