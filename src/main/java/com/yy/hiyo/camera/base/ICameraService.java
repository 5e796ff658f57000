package com.yy.hiyo.camera.base;

import com.yy.appbase.service.callback.OnCameraCallbak;

/** The camera module: lets the user take or pick a picture. */
public interface ICameraService {
    /** Opens the picker for from (a page's tag), at most maxCount pictures; callback hears the path. */
    void pickPhoto(String from, OnCameraCallbak callback, int maxCount);
}
