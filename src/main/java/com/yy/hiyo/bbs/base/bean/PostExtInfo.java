package com.yy.hiyo.bbs.base.bean;

/** Where a post action comes from: the page it was attached to and the post's share token. */
public class PostExtInfo {
    /**
     * 0 and null until set; PostService.like sends them as they are.
     */
    private int attachPage;
    private String token;

    public int getAttachPage() {
        return attachPage;
    }

    public void setAttachPage(int attachPage) {
        this.attachPage = attachPage;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
