package com.yy.im.module.room.whatsapp;

import com.yy.appbase.envsetting.uriprovider.UriProvider;
import com.yy.hiyo.mixmodule.base.whatsappsticker.bean.Sticker;
import com.yy.hiyo.mixmodule.base.whatsappsticker.bean.StickerPack;

/** The app's own sticker pack, which the chat offers to send and to add to WhatsApp. */
public class StickerPackHelper {
    /**
     * The kinds getImageType returns; a null name, or one ending in neither .webp nor .gif, is
     * OTHER.
     */
    public static final int IMAGE_TYPE_OTHER = 0;
    public static final int IMAGE_TYPE_WEBP = 1;
    public static final int IMAGE_TYPE_GIF = 2;

    /**
     * The pack's id, package-private so other code in this package can match the same value.
     */
    static final String IDENTIFIER = "im_stickers";

    /** The pack: its id and its stickers' files and addresses (the app's greeting stickers). */
    public static StickerPack createStickerPack() {
        StickerPack pack = new StickerPack(IDENTIFIER, "IM stickers", "IM");
        // Each address is this host, then the sticker's folder, then the same file name given to
        // Sticker as its first argument.
        String host = UriProvider.getStaticHost() + "stickers/";
        pack.stickers.add(new Sticker("day5.webp", host + "82eda7ca1ca974a931c13c84add3f938/day5.webp"));
        pack.stickers.add(new Sticker("2invite01.webp", host + "d40d57c671e6ec5a9a8137fefff67a5f/2invite01.webp"));
        pack.stickers.add(new Sticker("3invite02.webp", host + "3b84b8fc707fa5cf69cbbaabf43e287a/3invite02.webp"));
        pack.stickers.add(new Sticker("2invite04.webp", host + "d29001854c8217160b096af692c020db/2invite04.webp"));
        return pack;
    }

    /** The kind of picture a file is, by its name. */
    public static int getImageType(String imageFile) {
        if (imageFile == null) {
            return IMAGE_TYPE_OTHER;
        }
        // The check ignores case, so "Day5.WEBP" counts as IMAGE_TYPE_WEBP.
        String name = imageFile.toLowerCase();
        if (name.endsWith(".webp")) {
            return IMAGE_TYPE_WEBP;
        }
        if (name.endsWith(".gif")) {
            return IMAGE_TYPE_GIF;
        }
        return IMAGE_TYPE_OTHER;
    }
}
