package com.yy.hiyo.bbs.base.bean.postinfo;

import java.io.Serializable;

/** A BBS post as the app hands it between pages. */
public class BasePostInfo implements Serializable {
    private String token;

    /** The post's share token, which reports carry. */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
