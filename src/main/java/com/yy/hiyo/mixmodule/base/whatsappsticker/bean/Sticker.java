package com.yy.hiyo.mixmodule.base.whatsappsticker.bean;

import com.google.gson.annotations.SerializedName;

/** A sticker picture, as the sticker lists give it (JSON). */
public class Sticker {
    @SerializedName("download_url")
    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
