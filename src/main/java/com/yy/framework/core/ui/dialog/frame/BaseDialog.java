package com.yy.framework.core.ui.dialog.frame;

import android.app.Dialog;

/**
 * A dialog that DialogLinkManager shows: it fills the plain Dialog it is handed.
 */
public interface BaseDialog {
    int getId();

    /**
     * Called on a new Dialog each time, before it shows.
     */
    void init(Dialog dialog);
}
