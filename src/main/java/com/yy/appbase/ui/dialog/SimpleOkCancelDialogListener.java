package com.yy.appbase.ui.dialog;

/** An OkCancelDialogListener whose answers do nothing unless overridden. */
public class SimpleOkCancelDialogListener implements OkCancelDialogListener {
    /**
     * Override only the answer you need; the other stays a no-op.
     */
    @Override
    public void onOk() {
    }

    @Override
    public void onCancel() {
    }
}
