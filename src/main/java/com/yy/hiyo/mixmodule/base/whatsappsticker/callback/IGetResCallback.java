package com.yy.hiyo.mixmodule.base.whatsappsticker.callback;

/** Hears the folder a sticker pack's pictures are in, or that there is none. */
public interface IGetResCallback {
    /**
     * filePath is the pack folder's absolute path. onFailed means no such folder.
     */
    void onCompleted(String filePath);

    void onFailed();
}
