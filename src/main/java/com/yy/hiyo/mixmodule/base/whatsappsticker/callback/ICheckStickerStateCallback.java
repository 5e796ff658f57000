package com.yy.hiyo.mixmodule.base.whatsappsticker.callback;

/** Hears whether WhatsApp holds a sticker pack (a WhatsAppStickerCode state). */
public interface ICheckStickerStateCallback {
    /**
     * The state is a CheckInstallStickerState value. The controller here sends only
     * STATE_NOT_ADDED or STATE_WHATSAPP_NOT_INSTALLED.
     */
    void checkWhatsAppStickerState(int state);
}
