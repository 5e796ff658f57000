/*
 * Crops its image to fill the view and clips it to an oval matching the view's bounds, which is a
 * circle when width equals height.
 */
package com.yy.appbase.ui.widget.image;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.yy.base.imageloader.view.RecycleImageView;

/** An image shown in a circle, as avatars are. */
public class CircleImageView extends RecycleImageView {

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Takes the size each time the outline is asked for, so the oval follows resizes;
                // setClipToOutline keeps drawing inside it.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }
}
