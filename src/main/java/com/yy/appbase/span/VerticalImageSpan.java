/*
 * Draws a drawable inside a line of text with its middle on the text's middle.
 */
package com.yy.appbase.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * A picture in a line of text, centred on the line: padding px kept on each side, moved down by
 * offsetY px.
 */
public class VerticalImageSpan extends ImageSpan {
    private final int padding;
    private final float offsetY;

    public VerticalImageSpan(Drawable drawable, int padding, float offsetY) {
        super(drawable);
        this.padding = padding;
        this.offsetY = offsetY;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        if (fm != null) {
            Paint.FontMetricsInt font = paint.getFontMetricsInt();
            // Widens the line just enough to hold the drawable centred on the text: ascent -20,
            // descent 5 and a 40 px drawable give centre -7 and half 20, so ascent -27 and descent
            // 13.
            int half = d.getBounds().height() / 2;
            int centre = (font.descent + font.ascent) / 2;
            fm.ascent = Math.min(font.ascent, centre - half);
            fm.descent = Math.max(font.descent, centre + half);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The width taken in the line is the drawable's plus padding on each side.
        return d.getBounds().width() + padding * 2;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        Paint.FontMetricsInt font = paint.getFontMetricsInt();
        // The drawable's top goes half its height above the text's middle, measured from baseline
        // y, then down by offsetY.
        float transY = y + (font.descent + font.ascent) / 2f - d.getBounds().height() / 2f + offsetY;
        canvas.translate(x + padding, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
