package com.yy.im.ui.widget;

/** The answer to a DeleteConfirmDialog. */
public interface DeleteConfirmListener {
    /**
     * Called at most once per dialog, and never together with onCancel.
     */
    void onConfirm();

    void onCancel();
}
