package com.yy.hiyo.mixmodule.base.whatsappsticker.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A sticker pack: its id, name, maker and stickers (JSON as WhatsApp takes it). */
public class StickerPack {
    @SerializedName("identifier")
    public String identifier;
    @SerializedName("name")
    public String name;
    @SerializedName("publisher")
    public String publisher;
    /**
     * It starts as an empty list, so stickers can be added to a pack built with the constructor.
     */
    @SerializedName("stickers")
    public List<Sticker> stickers = new ArrayList<>();

    public StickerPack(String identifier, String name, String publisher) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
    }
}
