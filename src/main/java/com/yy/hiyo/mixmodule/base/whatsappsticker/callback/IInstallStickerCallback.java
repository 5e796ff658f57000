package com.yy.hiyo.mixmodule.base.whatsappsticker.callback;

/** Hears how adding a sticker pack to WhatsApp ended (a WhatsAppStickerCode install answer). */
public interface IInstallStickerCallback {
    /**
     * The code is an INSTALL_ value, whose numbers overlap the check states.
     */
    void onResult(int code);
}
