package com.yy.hiyo.channel;

import com.yy.hiyo.channel.base.service.IBigFaceService;

/**
 * The channel module's big faces, plainly: this build loads no face animations (a face's path
 * names its file, which the stand-in SVGA player does not read), so a page has nothing to drop
 * when it closes.
 */
public class BigFaceService implements IBigFaceService {
    /**
     * Nothing is loaded, so there is nothing to release.
     */
    @Override
    public void destroy() {
    }

    /**
     * A face's animation is the file "<id>.svga" under the app's big face folder (the SVGA player
     * is a stand-in that draws nothing, so no file needs to be there).
     */
    @Override
    public void getResPath(String id, com.yy.hiyo.channel.base.callback.bigface.IGetFaceResCallBack callBack) {
        // A null or empty id answers onError with code 1, and onSuccess is never called.
        if (id == null || id.isEmpty()) {
            callBack.onError(1, "no big face id");
            return;
        }
        java.util.HashMap<String, String> map = new java.util.HashMap<>();
        // For id "abc" the key is "abc.svga" and the path is <filesDir>/bigface/abc.svga. The
        // file's existence is not checked.
        map.put(id + ".svga", new java.io.File(new java.io.File(
                com.yy.base.env.RuntimeContext.sApplicationContext.getFilesDir(), "bigface"), id + ".svga").getPath());
        callBack.onSuccess(map);
    }
}
