package com.yy.appbase.service.callback;

import com.yy.appbase.service.model.NetCheckUpload;

/** The server's answer on whether a friend source is to be uploaded. */
public interface ICheckNeedUpload {
    /**
     * data tells whether the server wants this source uploaded.
     */
    void onSuccess(NetCheckUpload data);

    /**
     * The check failed; code and msg say why.
     */
    void onError(int code, String msg);
}
