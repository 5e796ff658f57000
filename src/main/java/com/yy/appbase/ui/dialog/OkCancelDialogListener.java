package com.yy.appbase.ui.dialog;

/**
 * The answer of an OK/cancel dialog.
 */
public interface OkCancelDialogListener {
    /**
     * The dialogs here call these only after dismissing themselves.
     */
    void onOk();

    void onCancel();
}
