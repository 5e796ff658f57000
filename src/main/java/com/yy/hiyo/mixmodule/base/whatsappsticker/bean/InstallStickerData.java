package com.yy.hiyo.mixmodule.base.whatsappsticker.bean;

import com.yy.hiyo.mixmodule.base.whatsappsticker.callback.IInstallStickerCallback;

/** Adding a pack (its JSON) to WhatsApp, and who hears how it ended. */
public class InstallStickerData {
    public final String json;
    /**
     * It hears one WhatsAppStickerCode install answer, not a check state.
     */
    public final IInstallStickerCallback callback;

    public InstallStickerData(String json, IInstallStickerCallback callback) {
        this.json = json;
        this.callback = callback;
    }
}
