package com.yy.appbase.kvo;

import com.yy.base.event.kvo.KvoSource;

/**
 * The head frame a user wears (an id of the honor service's frames, 0 for none). Its owner changes
 * headFrameType with setValue("headFrameType", …), which tells the Kvo bindings.
 */
public class HeadFrameType extends KvoSource {
    /**
     * 0 means no frame; any other value is a frame id.
     */
    public long headFrameType;
}
