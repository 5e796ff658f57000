package com.yy.appbase.ui.widget.bubble;

import android.widget.PopupWindow;

/** A bubble-shaped popup shown next to a view; callers only dismiss it. */
public class BubblePopupWindow extends PopupWindow {
}
