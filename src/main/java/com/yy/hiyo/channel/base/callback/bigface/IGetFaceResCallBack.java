package com.yy.hiyo.channel.base.callback.bigface;

import java.util.HashMap;

/** Hears where a big face's files are: by file name ("<id>.svga") to path. */
public interface IGetFaceResCallBack {
    void onSuccess(HashMap<String, String> map);

    /**
     * BigFaceService answers errorType 1 for a missing id.
     */
    void onError(int errorType, String errorInfo);
}
