package com.yy.framework.core.ui.svga;

import com.opensource.svgaplayer.SVGAVideoEntity;

/** Hears how loading an SVGA animation went. */
public interface ISvgaLoadCallback {
    void onFinished(SVGAVideoEntity videoEntity);

    /**
     * Gets a FileNotFoundException when the path is empty.
     */
    void onFailed(Exception error);
}
