package com.yy.im.module.room.whatsapp;

/** What the WhatsApp sticker panel asks of the chat: to send the sticker tapped. */
public interface WhatsAppCallback {
    /**
     * info is the tapped sticker's cell, with its path, address and kind.
     */
    void onStickerClick(WhatsAppInfo info);
}
