package com.yy.hiyo.im.base.data

/** What a chat screen update does with its messages. */
enum class ListDataState {
    /** Appends them. */
    ADD,

    /** Replaces the whole list with them. */
    CLEAR,

    /** Removes them. */
    DEL,

    /** Rebinds the rows that show them. */
    UPDATE,

    /** Puts them at insertIndex. */
    INSERT
}
