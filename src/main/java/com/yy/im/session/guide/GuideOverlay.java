/*
 * Adds a dimmed, full-size layer to a container, with a white hint placed just under an anchor
 * view, and removes the layer on any tap on it. show() builds the layer; dismiss() takes it away
 * and clears the field, so show() can build it again.
 */
package com.yy.im.session.guide;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yy.base.memoryrecycle.views.YYFrameLayout;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.base.utils.ResolutionUtils;
import com.yy.im.R;

/**
 * A guide laid over a page: it dims the page and points at one row (the anchor) with a hint,
 * until it is tapped or dismissed.
 */
public class GuideOverlay {
    private final ViewGroup container;
    private final View anchor;
    private YYFrameLayout overlay;

    public GuideOverlay(ViewGroup container, View anchor) {
        this.container = container;
        this.anchor = anchor;
    }

    /** Shows the guide over the container, its hint just under the anchor. */
    public void show() {
        // Repeated calls add no second layer, and a missing container or anchor shows nothing.
        if (overlay != null || container == null || anchor == null) {
            return;
        }
        overlay = new YYFrameLayout(container.getContext());
        // Translucent black (alpha 0x99) over the whole container.
        overlay.setBackgroundColor(0x99000000);
        // A tap anywhere on the layer, hint included, dismisses it and also keeps taps from
        // reaching the page below.
        overlay.setOnClickListener(v -> dismiss());

        YYTextView hint = new YYTextView(container.getContext());
        hint.setText(R.string.guide_tips_unread_session);
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(16);
        hint.setGravity(Gravity.CENTER);
        int padding = ResolutionUtils.dip2Px(12);
        hint.setPadding(padding, padding, padding, padding);

        int[] anchorPos = new int[2];
        int[] containerPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        container.getLocationInWindow(containerPos);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both positions are window coordinates, so their difference is the anchor's top inside
        // the container, and adding its height puts the hint at the anchor's bottom. For example,
        // an anchor at y 500 in a container at y 100, 80 tall, gives 480.
        params.topMargin = anchorPos[1] - containerPos[1] + anchor.getHeight();
        overlay.addView(hint, params);
        container.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (overlay != null) {
            // Clearing the field after removal is what lets a later show() run again.
            container.removeView(overlay);
            overlay = null;
        }
    }
}
