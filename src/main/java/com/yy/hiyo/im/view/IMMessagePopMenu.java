/*
 * The constructor builds every row from the Config flags and the listener, then sets the popup to
 * wrap its content, take focus and close when touched outside. Rows cannot be added after
 * construction.
 */
package com.yy.hiyo.im.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yy.base.utils.ResolutionUtils;
import com.yy.im.R;

/**
 * The long-press menu of a chat message as a popup: one row per item the config shows (copy,
 * revoke, delete, report, add emoji, in that order); a tap closes it and goes to the listener.
 */
public class IMMessagePopMenu extends PopupWindow implements IMessagePopMenu {
    /**
     * The vertical list of rows, set as the popup's content view.
     */
    private final LinearLayout content;

    public IMMessagePopMenu(Context context, Config config, final IFunClick listener) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // The order of these checks fixes the order of the rows; a config with every flag false
        // gives an empty menu.
        if (config.showCopy) {
            // The method reference binds listener here, so a null listener throws
            // NullPointerException as soon as any row is added.
            addItem(context, R.string.im_menu_copy, listener::onCopy);
        }
        if (config.showRevoke) {
            addItem(context, R.string.im_menu_revoke, listener::onRevokeClick);
        }
        if (config.showDelete) {
            addItem(context, R.string.im_menu_delete, listener::onDeleteClick);
        }
        if (config.showReport) {
            addItem(context, R.string.im_menu_report, listener::onReport);
        }
        if (config.showAddEmoji) {
            addItem(context, R.string.im_menu_add_emoji, listener::onAddEmoji);
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Together with setFocusable and the background drawable, this lets a touch outside the
        // menu close it.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void addItem(Context context, int textRes, final Runnable action) {
        TextView item = new TextView(context);
        item.setText(textRes);
        item.setTextColor(Color.BLACK);
        item.setPadding(ResolutionUtils.dip2Px(16), ResolutionUtils.dip2Px(10),
                ResolutionUtils.dip2Px(16), ResolutionUtils.dip2Px(10));
        item.setOnClickListener((View v) -> {
            // The popup is closed before the action runs, so it is already gone even if the action
            // opens another window or throws.
            dismiss();
            action.run();
        });
        // Each row is full width and 40dp high; the 10dp top and bottom padding leave 20dp for the
        // text.
        content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResolutionUtils.dip2Px(40)));
    }

    /** The rows shown, in order. */
    public LinearLayout getMenuView() {
        // The live layout, not a copy.
        return content;
    }
}
