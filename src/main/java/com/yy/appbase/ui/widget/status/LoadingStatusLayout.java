package com.yy.appbase.ui.widget.status;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.yy.appbase.R;
import com.yy.base.memoryrecycle.views.YYTextView;

/**
 * The loading view a page shows over its content while its data comes: a spinner over the word
 * "Loading". Its owner shows and hides it.
 */
public class LoadingStatusLayout extends LinearLayout {

    public LoadingStatusLayout(Context context) {
        this(context, null);
    }

    public LoadingStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The spinner and text sit together in the middle of the view.
        setGravity(Gravity.CENTER);
        // Opaque, so the content under it is hidden while loading.
        setBackgroundColor(Color.WHITE);
        // Added first, so the spinner sits above the text.
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        YYTextView text = new YYTextView(context);
        text.setText(R.string.loading_status_text);
        text.setTextColor(Color.parseColor("#666666"));
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
