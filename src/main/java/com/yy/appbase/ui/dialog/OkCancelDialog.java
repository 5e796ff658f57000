/*
 * Builds an OK/cancel dialog's views in code when init is handed a Dialog: a vertical column with
 * the message above a right-aligned row of cancel then OK. The constructor fixes every setting and
 * init only reads them, so each init builds the same layout. Each button dismisses the dialog
 * first and then calls the listener, if one was given, with onCancel or onOk.
 */
package com.yy.appbase.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.framework.core.ui.dialog.frame.BaseDialog;
import com.yy.framework.core.ui.dialog.frame.DialogId;

/**
 * A dialog with a message and OK and cancel buttons, shown with DialogLinkManager.showDialog;
 * either button closes it and tells the listener.
 */
public class OkCancelDialog implements BaseDialog {
    private final String content;
    private final String okText;
    private final String cancelText;
    private final boolean cancelable;
    private final boolean canceledOnTouchOutside;
    private final OkCancelDialogListener listener;

    public OkCancelDialog(String content, String okText, String cancelText, boolean cancelable,
                          OkCancelDialogListener listener) {
        // Touch-outside closing follows cancelable here, so passing false means neither the back
        // key nor a tap outside closes it.
        this(content, okText, cancelText, cancelable, cancelable, listener);
    }

    public OkCancelDialog(String content, String okText, String cancelText, boolean cancelable,
                          boolean canceledOnTouchOutside, OkCancelDialogListener listener) {
        this.content = content;
        this.okText = okText;
        this.cancelText = cancelText;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.listener = listener;
    }

    @Override
    public int getId() {
        return DialogId.OkCancelDialog;
    }

    @Override
    public void init(Dialog dialog) {
        Context context = dialog.getContext();
        // 16dp in pixels, truncated: 44 px at density 2.75. It pads the column and separates
        // message from buttons, and half of it (22 px) pads each button vertically.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(context);
        message.setText(content);
        message.setPadding(0, 0, 0, pad);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        // Gravity.END pushes both buttons to the trailing edge; cancel is added first, so it sits
        // before OK.
        buttons.setGravity(Gravity.END);
        TextView cancel = new TextView(context);
        cancel.setText(cancelText);
        cancel.setPadding(pad, pad / 2, pad, pad / 2);
        cancel.setOnClickListener(v -> {
            // Dismiss runs before the callback, so the listener sees a closed dialog. With no
            // listener, a tap only closes it.
            dialog.dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        buttons.addView(cancel);
        TextView ok = new TextView(context);
        ok.setText(okText);
        ok.setPadding(pad, pad / 2, pad, pad / 2);
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onOk();
            }
        });
        buttons.addView(ok);
        root.addView(buttons);
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        // On Android's Dialog, passing true here also turns cancelable on, so cancelable false
        // with canceledOnTouchOutside true still lets back close it.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }
}
