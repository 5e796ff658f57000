/*
 * Hears a tap on a popup menu entry, with the popup and the entry's index.
 */
package com.yy.framework.core.ui.dialog.popmenu;

import android.widget.PopupWindow;

public interface OnItemClickListener {
    void onItemClick(PopupWindow dialog, int position);
}
