package com.yy.base.image.compress;

import com.yy.appbase.ablum_select.mulitablumselect.internal.entity.BasicMediaInfo;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hears how compressing pictures goes. */
public interface OnCompressListener {
    void onStart();

    /** One picture compressed into file. */
    void onSuccess(File file);

    void onError(Throwable e);

    /** A batch of pictures is done. */
    void onPatchCompressFinish(CopyOnWriteArrayList<BasicMediaInfo> photos);
}
