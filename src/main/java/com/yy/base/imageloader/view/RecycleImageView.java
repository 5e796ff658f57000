package com.yy.base.imageloader.view;

import android.content.Context;
import android.util.AttributeSet;

import com.yy.base.memoryrecycle.views.YYImageView;

/** An image view whose picture the image loader fills (and may drop when it is off screen). */
public class RecycleImageView extends YYImageView {
    /**
     * All three constructors pass straight to YYImageView; this class keeps no state of its own.
     */
    public RecycleImageView(Context context) {
        super(context);
    }

    public RecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
