package com.yy.hiyo.emotion.base.gif.bean;

/** A GIF the emoticon panel offers, in its sizes (nano to send, tiny to preview), and its kind. */
public class GifSet {
    private final Gif nanoGif;
    private final Gif tinyGif;
    private final int type;

    /**
     * Final fields: a set keeps the sizes and kind it was built with.
     */
    public GifSet(Gif nanoGif, Gif tinyGif, int type) {
        this.nanoGif = nanoGif;
        this.tinyGif = tinyGif;
        this.type = type;
    }

    public Gif getNanoGif() {
        return nanoGif;
    }

    public Gif getTinyGif() {
        return tinyGif;
    }

    public int getType() {
        return type;
    }
}
