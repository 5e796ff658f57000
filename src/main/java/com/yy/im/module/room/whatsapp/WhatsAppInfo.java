package com.yy.im.module.room.whatsapp;

import com.yy.base.utils.ResourceUtils;
import com.yy.im.R;

/**
 * A cell of the WhatsApp sticker panel: a sticker (its picture file, name, address and kind), or
 * the entrance that adds the pack to WhatsApp.
 */
public class WhatsAppInfo {
    public final String path;
    public final String title;
    public final String downloadUrl;
    public final int imageType;
    public final boolean isAddEntrance;

    /**
     * Always a sticker cell, never the add entrance.
     */
    public WhatsAppInfo(String path, String title, String downloadUrl, int imageType) {
        this.path = path;
        this.title = title;
        this.downloadUrl = downloadUrl;
        this.imageType = imageType;
        this.isAddEntrance = false;
    }

    /**
     * With true this is the add entrance: empty path and address, kind OTHER, and a title from
     * resources.
     */
    public WhatsAppInfo(boolean isAddEntrance) {
        this.path = "";
        this.title = ResourceUtils.getString(R.string.whatsapp_sticker_add);
        this.downloadUrl = "";
        this.imageType = StickerPackHelper.IMAGE_TYPE_OTHER;
        this.isAddEntrance = isAddEntrance;
    }

    @Override
    public String toString() {
        // An entrance cell shows no path, since its path is empty.
        return "WhatsAppInfo{" + title + (isAddEntrance ? ", entrance}" : ", " + path + "}");
    }
}
