package com.yy.im.module.room.whatsapp;

/** A tap on a cell of the WhatsApp sticker panel. */
public interface WhatsAppItemClickListener {
    /**
     * info may be the add entrance, so check isAddEntrance before treating it as a sticker.
     */
    void onItemClick(WhatsAppInfo info);
}
