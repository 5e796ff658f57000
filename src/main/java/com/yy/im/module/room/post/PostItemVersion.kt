package com.yy.im.module.room.post

/**
 * Which post card the chat shows: V1 the post fetched with its info, V2 the post item of the
 * improved posts test.
 */
enum class PostItemVersion {
    /**
     * Declaration order fixes the ordinals; add new values after V2 to keep these two.
     */
    V1,
    V2
}
