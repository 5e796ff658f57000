package com.yy.appbase.ui.widget.headframe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yy.appbase.ui.widget.image.CircleImageView;
import com.yy.base.imageloader.ImageLoader;
import com.yy.base.memoryrecycle.views.YYImageView;

/**
 * An avatar with the head frame its user wears drawn over it: the round avatar fills the view
 * less a margin for the frame, the frame the whole view.
 */
public class HeadFrameImageView extends FrameLayout {
    private final CircleImageView circleImageView;
    private final YYImageView frameView;
    private String headFrameUrl;

    public HeadFrameImageView(Context context) {
        this(context, null);
    }

    public HeadFrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4dp frame margin on each side. A 48dp view leaves a 40dp avatar circle.
        int margin = (int) (4 * context.getResources().getDisplayMetrics().density);
        circleImageView = new CircleImageView(context);
        LayoutParams avatar = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        avatar.setMargins(margin, margin, margin, margin);
        addView(circleImageView, avatar);
        // Added after the avatar, so FrameLayout draws the frame on top of it.
        frameView = new YYImageView(context);
        // Stretched to the whole view whatever the image's aspect.
        frameView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(frameView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public CircleImageView getCircleImageView() {
        return circleImageView;
    }

    /** Draws the frame at url over the avatar; an empty url takes the frame off. */
    public void setHeadFrame(String url) {
        // Kept as given, even null or empty, so getHeadFrame returns exactly what was set.
        headFrameUrl = url;
        if (url == null || url.isEmpty()) {
            // A null drawable removes any frame shown before.
            frameView.setImageDrawable(null);
        } else {
            ImageLoader.loadImage(frameView, url);
        }
    }

    public String getHeadFrame() {
        return headFrameUrl;
    }
}
