package com.yy.hiyo.emotion.base.gif.bean;

/** One size of a GIF: its address and size in px. */
public class Gif {
    private final String url;
    private final int width;
    private final int height;

    /**
     * All fields are final: a Gif keeps the address and size it was built with.
     */
    public Gif(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
