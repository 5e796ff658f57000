package com.yy.framework.core.ui.dialog.popmenu;

/**
 * One button of a popup dialog: its text and what a tap does.
 */
public class ButtonItem {
    public final String text;
    /**
     * May be null; a tap then only closes the dialog.
     */
    public final OnClickListener listener;

    public ButtonItem(String text, OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public interface OnClickListener {
        void onClick();
    }
}
