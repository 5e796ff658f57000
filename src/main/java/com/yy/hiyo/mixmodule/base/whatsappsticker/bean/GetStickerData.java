package com.yy.hiyo.mixmodule.base.whatsappsticker.bean;

import com.yy.hiyo.mixmodule.base.whatsappsticker.callback.IGetResCallback;

/** The pictures of a pack: the pack and who hears where they are. */
public class GetStickerData {
    /**
     * The pack's identifier names the folder its pictures are looked up in.
     */
    public final StickerPack stickerPack;
    public final IGetResCallback callback;

    public GetStickerData(StickerPack stickerPack, IGetResCallback callback) {
        this.stickerPack = stickerPack;
        this.callback = callback;
    }
}
