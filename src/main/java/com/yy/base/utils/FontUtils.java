package com.yy.base.utils;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The app's own fonts. This build ships none of their files, so each stands in with the system
 * typeface of its kind (numbers and display titles in bold).
 */
public class FontUtils {
    public enum FontType {
        DINMittelschriftAlternate,
        HagoNumber,
        CaptainAmerica
    }

    public static Typeface getTypeFace(FontType type) {
        // Every FontType gets the same bold default typeface.
        return Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
    }

    public static void setFontType(TextView view, Typeface typeface) {
        // A null view or typeface leaves the view unchanged.
        if (view != null && typeface != null) {
            view.setTypeface(typeface);
        }
    }
}
