package com.yy.framework.core.ui.svga;

import android.text.TextUtils;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.yy.base.taskexecutor.YYTaskExecutor;

import java.io.FileNotFoundException;

/**
 * Loads an SVGA animation from a file into a view (the view's player is the SVGA stand-in, which
 * draws nothing), told on the main thread.
 */
public class SvgaLoader {
    public static void load(final SVGAImageView view, final String path, final ISvgaLoadCallback callback) {
        // Both success and failure run on the main thread, so callbacks may touch views.
        YYTaskExecutor.postToMainThread(() -> {
            // A null or empty path fails without touching the view.
            if (TextUtils.isEmpty(path)) {
                if (callback != null) {
                    callback.onFailed(new FileNotFoundException("no svga path"));
                }
                return;
            }
            SVGAVideoEntity entity = new SVGAVideoEntity(path);
            view.setVideoItem(entity);
            if (callback != null) {
                callback.onFinished(entity);
            }
        });
    }
}
