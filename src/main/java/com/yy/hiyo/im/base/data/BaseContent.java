package com.yy.hiyo.im.base.data;

/**
 * Base of a message's content as its JSON text gives it (MsgData.getMsg), read field by field
 * into the subclass a NewImData names.
 */
public class BaseContent {
}
