/*
 * Builds a progress view in code when init is handed a Dialog: a horizontal row with a spinner
 * and, only when a non-empty message was given, the text after it. The constructor fixes back-key
 * and touch-outside cancelling and a dismiss listener, and init passes all three to the Dialog.
 */
package com.yy.appbase.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yy.framework.core.ui.dialog.frame.BaseDialog;
import com.yy.framework.core.ui.dialog.frame.DialogId;

/** A spinner with an optional message, shown with DialogLinkManager.showDialog while work runs. */
public class ProgressDialog implements BaseDialog {
    private final String message;
    private final boolean cancelable;
    private final boolean canceledOnTouchOutside;
    private final DialogInterface.OnDismissListener dismissListener;

    public ProgressDialog(String message, boolean cancelable, boolean canceledOnTouchOutside,
                          DialogInterface.OnDismissListener dismissListener) {
        this.message = message;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.dismissListener = dismissListener;
    }

    @Override
    public int getId() {
        return DialogId.ProgressDialog;
    }

    @Override
    public void init(Dialog dialog) {
        LinearLayout root = new LinearLayout(dialog.getContext());
        root.addView(new ProgressBar(dialog.getContext()));
        // Null and empty both mean no text view, so the spinner sits alone in the row.
        if (message != null && !message.isEmpty()) {
            TextView text = new TextView(dialog.getContext());
            text.setText(message);
            root.addView(text);
        }
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        // On Android's Dialog, true here also turns cancelable on, overriding a false set just
        // above.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // A null listener clears any dismiss listener the Dialog had.
        dialog.setOnDismissListener(dismissListener);
    }
}
