package com.yy.hiyo.mixmodule.base.whatsappsticker.bean;

import com.yy.hiyo.mixmodule.base.whatsappsticker.callback.ICheckStickerStateCallback;

/** Whether WhatsApp holds the pack identifier: the question and who hears the answer. */
public class CheckStickerData {
    /**
     * Both are fixed at construction. The controller answers through callback once for each
     * message.
     */
    public final String identifier;
    public final ICheckStickerStateCallback callback;

    public CheckStickerData(String identifier, ICheckStickerStateCallback callback) {
        this.identifier = identifier;
        this.callback = callback;
    }
}
