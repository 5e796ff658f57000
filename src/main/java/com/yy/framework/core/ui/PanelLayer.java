/*
 * Holds panels full-size over a window. showPanel moves a panel here from any other panel layer
 * and plays its show animation when asked. hidePanel removes the panel and tells it, so its
 * listener hears.
 */
package com.yy.framework.core.ui;

import android.content.Context;
import android.widget.FrameLayout;

/** A window's layer for panels: shows one over the content, and takes it away. */
public class PanelLayer extends FrameLayout {
    public PanelLayer(Context context) {
        super(context);
    }

    public void showPanel(BasePanel panel, boolean animated) {
        // A panel already on this layer is left as it is, so showing it twice adds nothing and
        // replays no animation.
        if (panel == null || panel.getParent() == this) {
            return;
        }
        if (panel.getParent() instanceof PanelLayer) {
            ((PanelLayer) panel.getParent()).removeView(panel);
        }
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (animated && panel.getShowAnim() != null) {
            panel.startAnimation(panel.getShowAnim());
        }
    }

    public void hidePanel(BasePanel panel, boolean animated) {
        if (panel == null || panel.getParent() != this) {
            return;
        }
        removeView(panel);
        panel.onHidden();
    }
}
