package com.yy.appbase.service.callback;

/** Hears the picture the user took or picked: its file path. */
public interface OnCameraCallbak {
    /**
     * Called once the picture is ready; path names its file.
     */
    void onFinish(String path);
}
