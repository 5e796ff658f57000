package com.yy.hiyo.channel.base.service;

/** The big (animated) face emoji a page plays; destroy drops what the page loaded. */
public interface IBigFaceService {
    /**
     * destroy takes no id, so it drops everything loaded for the page.
     */
    void destroy();

    /** Where the files of the big face id are (by file name, "<id>.svga"), to callBack. */
    void getResPath(String id, com.yy.hiyo.channel.base.callback.bigface.IGetFaceResCallBack callBack);
}
