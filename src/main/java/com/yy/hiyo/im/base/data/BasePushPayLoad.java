package com.yy.hiyo.im.base.data;

/**
 * Base of a message's push payload as its JSON text gives it (MsgData.getPushPayload), read field
 * by field into the subclass a NewImData names.
 */
public class BasePushPayLoad {
}
