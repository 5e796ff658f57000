package com.yy.hiyo.im;

/**
 * The IM module's notification ids.
 */
public class ImNotificationBaseDef {
}
