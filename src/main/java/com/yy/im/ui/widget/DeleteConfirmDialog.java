/*
 * Fills a framework dialog with delete and cancel buttons and turns the user's choice into a
 * single call on its listener. Delete reports a confirm and then dismisses. Cancel, like any other
 * way of cancelling the dialog, reaches the cancel listener, which reports a cancel.
 */
package com.yy.im.ui.widget;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.yy.framework.core.ui.dialog.frame.BaseDialog;
import com.yy.framework.core.ui.dialog.frame.DialogId;
import com.yy.im.R;

/**
 * Asks whether to delete the selected chats: Delete confirms, Cancel or closing the dialog
 * cancels. Its listener hears exactly one answer.
 */
public class DeleteConfirmDialog implements BaseDialog {
    private final DeleteConfirmListener listener;
    /**
     * Set by the first answer, so any later answer is dropped.
     */
    private boolean answered;

    public DeleteConfirmDialog(DeleteConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public int getId() {
        return DialogId.DeleteConfirmDialog;
    }

    @Override
    public void init(final Dialog dialog) {
        View content = LayoutInflater.from(dialog.getContext()).inflate(R.layout.im_delete_confirm_dialog, null);
        content.findViewById(R.id.tv_delete_confirm).setOnClickListener(v -> {
            answer(true);
            // Dismiss, unlike cancel, does not run the cancel listener, so the confirm stays the
            // only answer.
            dialog.dismiss();
        });
        content.findViewById(R.id.tv_delete_cancel).setOnClickListener(v -> dialog.cancel());
        dialog.setOnCancelListener(d -> answer(false));
        dialog.setContentView(content);
    }

    private void answer(boolean confirmed) {
        // With no listener nothing is reported, and answered stays false.
        if (answered || listener == null) {
            return;
        }
        answered = true;
        if (confirmed) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }
}
