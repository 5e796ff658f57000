/*
 * Builds a horizontal title bar in code: a left icon button, a title that takes the spare width,
 * then an icon button and a word button on the right. The constructor makes all four views once;
 * the setters only change their content, listener and visibility. Each right-hand setter hides the
 * other right view, so at most one right button shows at a time.
 */
package com.yy.appbase.ui.widget.bar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.yy.appbase.R;
import com.yy.base.memoryrecycle.views.YYImageView;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.base.utils.ResolutionUtils;

/**
 * A page's title bar: a back-style button and a title on the left, one button on the right,
 * shown as an icon or as a word. Buttons stay hidden until set.
 */
public class SimpleTitleBar extends LinearLayout {
    private final YYImageView leftBtn;
    private final YYTextView leftTitle;
    private final YYImageView rightBtn;
    private final YYTextView rightText;

    public SimpleTitleBar(Context context) {
        this(context, null);
    }

    public SimpleTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // The value from dip2Px(8) pads the bar's sides, the title's sides and all sides of the
        // word button.
        int padding = ResolutionUtils.dip2Px(8);
        setPadding(padding, 0, padding, 0);

        leftBtn = new YYImageView(context);
        leftBtn.setVisibility(GONE);
        addView(leftBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        leftTitle = new YYTextView(context);
        leftTitle.setTextColor(Color.parseColor("#222222"));
        leftTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        leftTitle.setTypeface(Typeface.DEFAULT_BOLD);
        leftTitle.setSingleLine(true);
        leftTitle.setPadding(padding, 0, padding, 0);
        // Width 0 with weight 1 lets the title take what the buttons leave, which pushes the right
        // buttons to the far edge; setSingleLine keeps a long title on one line.
        addView(leftTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        rightBtn = new YYImageView(context);
        // Only the right icon gets an id, so it alone can be found with
        // findViewById(R.id.stb_right_btn).
        rightBtn.setId(R.id.stb_right_btn);
        rightBtn.setVisibility(GONE);
        addView(rightBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        rightText = new YYTextView(context);
        rightText.setTextColor(Color.parseColor("#1A73E8"));
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightText.setPadding(padding, padding, padding, padding);
        rightText.setVisibility(GONE);
        addView(rightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLeftTitle(String title) {
        leftTitle.setText(title);
    }

    /**
     * Calling again replaces the icon and listener. No method hides the left button again.
     */
    public void setLeftBtn(int iconRes, View.OnClickListener listener) {
        leftBtn.setImageResource(iconRes);
        leftBtn.setOnClickListener(listener);
        leftBtn.setVisibility(VISIBLE);
    }

    /** An icon button on the right, in place of a word button set before. */
    public void setRightBtn(int iconRes, View.OnClickListener listener) {
        rightText.setVisibility(GONE);
        rightBtn.setImageResource(iconRes);
        rightBtn.setOnClickListener(listener);
        rightBtn.setVisibility(VISIBLE);
    }

    /** A word button on the right, in place of an icon button set before. */
    public void setRightBtn(String text, View.OnClickListener listener) {
        rightBtn.setVisibility(GONE);
        rightText.setText(text);
        rightText.setOnClickListener(listener);
        rightText.setVisibility(VISIBLE);
    }
}
