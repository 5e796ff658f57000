package com.yy.hiyo.dyres.api

import com.opensource.svgaplayer.SVGAImageView
import com.yy.framework.core.ui.svga.ISvgaLoadCallback
import com.yy.framework.core.ui.svga.SvgaLoader
import com.yy.hiyo.dyres.inner.DResource

/** Loads dynamic resources (DResource) into views. */
object DyResLoader {
    /** Plays resource's SVGA animation in view; callback hears how the load went. */
    fun loadSvga(view: SVGAImageView?, resource: DResource, callback: ISvgaLoadCallback?) {
        // With no view nothing is loaded and the callback is never called.
        view ?: return
        SvgaLoader.load(view, resource.path, callback)
    }
}
