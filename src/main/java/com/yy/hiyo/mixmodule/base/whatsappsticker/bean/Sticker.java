package com.yy.hiyo.mixmodule.base.whatsappsticker.bean;

import com.google.gson.annotations.SerializedName;

/** A sticker picture, as the sticker lists give it (JSON): its file in its pack and its address. */
public class Sticker {
    @SerializedName("image_file")
    public String imageFile;

    @SerializedName("download_url")
    public String downloadUrl;

    /**
     * Gson builds a Sticker from JSON through this constructor.
     */
    public Sticker() {
    }

    public Sticker(String imageFile, String downloadUrl) {
        this.imageFile = imageFile;
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
