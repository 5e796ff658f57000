/*
 * Crops its image to fill the view and clips it to a rectangle with 8dp corners that follows the
 * view's size.
 */
package com.yy.appbase.ui.widget.image;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.yy.base.memoryrecycle.views.YYImageView;

/** An image with rounded corners. */
public class RoundImageView extends YYImageView {

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        // Fixed at construction: 8dp is 22 px at density 2.75 (8 × 2.75 = 22). It is kept as a
        // float, not truncated.
        final float radius = 8 * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
