package com.yy.appbase.ui.widget.tablayout;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** The badge on a tab: a count (or a dot). */
public class MsgView extends TextView {
    public MsgView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // White text; the background is left to the caller.
        setTextColor(0xFFFFFFFF);
        // 9sp, since setTextSize(float) takes scaled pixels.
        setTextSize(9);
    }
}
