package com.yy.framework.core.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * A panel shown on a window's panel layer: its content placed by the layout params given, over a
 * backdrop that hides the panel when tapped.
 */
public class BasePanel extends RelativeLayout {
    private Animation showAnim;
    private Animation hideAnim;
    private PanelListener listener;

    public interface PanelListener {
        void onPanelHidden(BasePanel panel);
    }

    /** A listener that hears only what it overrides. */
    public static class SimplePanelListener implements PanelListener {
        @Override
        public void onPanelHidden(BasePanel panel) {
        }
    }

    public BasePanel(Context context) {
        super(context);
        // A tap that the content does not take lands on the panel itself and hides it, so the
        // whole panel acts as the backdrop.
        setOnClickListener(v -> hide());
    }

    public void setContent(View content, RelativeLayout.LayoutParams params) {
        removeAllViews();
        // A view can have only one parent, so the content leaves its old parent first; otherwise
        // addView would throw.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        addView(content, params);
    }

    /** Takes the panel off the layer it shows on. */
    public void hide() {
        // Does nothing when the panel is not on a PanelLayer.
        if (getParent() instanceof PanelLayer) {
            ((PanelLayer) getParent()).hidePanel(this, true);
        }
    }

    /**
     * PanelLayer calls this only after it has removed the panel, never on show.
     */
    void onHidden() {
        if (listener != null) {
            listener.onPanelHidden(this);
        }
    }

    public void setListener(PanelListener listener) {
        this.listener = listener;
    }

    public Animation getShowAnim() {
        return showAnim;
    }

    public void setShowAnim(Animation showAnim) {
        this.showAnim = showAnim;
    }

    public Animation getHideAnim() {
        return hideAnim;
    }

    public void setHideAnim(Animation hideAnim) {
        this.hideAnim = hideAnim;
    }
}
