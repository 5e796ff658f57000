/*
 * Builder collects a dialog id and a layout id, create fixes them into a CommonTipsDialog, and
 * init sets up the Dialog it is handed with that layout. getId returns the id the builder was
 * given.
 */
package com.yy.hiyo.channel.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.yy.framework.core.ui.dialog.frame.BaseDialog;

/**
 * A tips dialog showing a layout of its own; a tap on the layout's button (id tv_func), or
 * anywhere when it has none, closes it.
 */
public class CommonTipsDialog implements BaseDialog {
    private final int id;
    private final int layoutId;

    private CommonTipsDialog(Builder builder) {
        id = builder.id;
        layoutId = builder.layoutId;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void init(final Dialog dialog) {
        dialog.setContentView(layoutId);
        // Besides the tap target set below, a touch outside the dialog also cancels it.
        dialog.setCanceledOnTouchOutside(true);
        // The button is looked up only after setContentView, since until then the dialog has no
        // layout to search.
        View button = dialog.findViewById(com.yy.appbase.R.id.tv_func);
        View target = button != null ? button : dialog.getWindow().getDecorView();
        target.setOnClickListener(v -> dialog.dismiss());
    }

    public static class Builder {
        private final Context context;
        private final int id;
        private int layoutId;

        public Builder(Context context, int dialogId) {
            this.context = context;
            this.id = dialogId;
        }

        /**
         * Without this call the layout id stays 0.
         */
        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public CommonTipsDialog create() {
            return new CommonTipsDialog(this);
        }
    }
}
