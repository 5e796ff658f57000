/*
 * Builds a titled OK/cancel dialog in code from the values gathered on its Builder, which is the
 * only way to make one since the constructor is private. The dialog keeps the Builder itself, not
 * copies of its values, so init reads whatever the Builder holds when it runs. init lays out the
 * title, the message and a right-aligned row of cancel then OK. Each button dismisses before it
 * tells the listener.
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
 * A dialog with a title, a message and OK and cancel buttons, built with its Builder and shown
 * with DialogLinkManager.showDialog.
 */
public class OkCancelTitleDialog implements BaseDialog {
    private final Builder builder;

    private OkCancelTitleDialog(Builder builder) {
        this.builder = builder;
    }

    @Override
    public int getId() {
        return DialogId.OkCancelTitleDialog;
    }

    @Override
    public void init(Dialog dialog) {
        Context context = dialog.getContext();
        // 16dp in pixels, truncated. It pads the column and sits above and below the message, and
        // half of it pads each button vertically.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(builder.title);
        // setTextSize(float) takes sp, so the title is 18sp and the message keeps the default
        // size.
        title.setTextSize(18);
        content.addView(title);
        TextView message = new TextView(context);
        message.setText(builder.message);
        message.setPadding(0, pad, 0, pad);
        content.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        TextView cancel = new TextView(context);
        cancel.setText(builder.cancelLabel);
        cancel.setPadding(pad, pad / 2, pad, pad / 2);
        cancel.setOnClickListener(v -> {
            // The dialog is already closed when the listener runs; with no listener, a tap only
            // closes it.
            dialog.dismiss();
            if (builder.listener != null) {
                builder.listener.onCancel();
            }
        });
        buttons.addView(cancel);
        TextView ok = new TextView(context);
        ok.setText(builder.okLabel);
        ok.setPadding(pad, pad / 2, pad, pad / 2);
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            if (builder.listener != null) {
                builder.listener.onOk();
            }
        });
        buttons.addView(ok);
        content.addView(buttons);
        dialog.setContentView(content);
        // Only back-key cancelling is set; touch-outside closing keeps whatever the Dialog had.
        dialog.setCancelable(builder.cancelable);
    }

    public static class Builder {
        /**
         * Cancelable by default. Labels, message, title and listener start null, and TextView
         * shows a null text as empty.
         */
        private boolean cancelable = true;
        private String okLabel;
        private String cancelLabel;
        private String message;
        private String title;
        private OkCancelDialogListener listener;

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder okLabel(String okLabel) {
            this.okLabel = okLabel;
            return this;
        }

        public Builder setCancelLabel(String cancelLabel) {
            this.cancelLabel = cancelLabel;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder listener(OkCancelDialogListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog sharing this same Builder, so setter calls made later show
         * up in any of them at their next init.
         */
        public OkCancelTitleDialog build() {
            return new OkCancelTitleDialog(this);
        }
    }
}
