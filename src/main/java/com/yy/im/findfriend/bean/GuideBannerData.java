package com.yy.im.findfriend.bean;

/** The guide banner: whether it shows, whether it is opened, and its text. */
public class GuideBannerData {
    private boolean show;
    private boolean opened;
    /**
     * The window shows content only while show is true.
     */
    private String content;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
