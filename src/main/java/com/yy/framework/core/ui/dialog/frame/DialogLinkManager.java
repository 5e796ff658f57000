/*
 * Tracks at most one dialog at a time: each dialog-showing method dismisses the tracked dialog
 * before it builds and shows its own, and dismissDialog closes the tracked dialog and forgets it.
 * Plain and full-screen dialogs are filled by a BaseDialog's init, while the popup dialog builds
 * its own vertical list of text buttons. The drop-down menu is a PopupWindow returned to the
 * caller and is not tracked, so a later dialog does not close it.
 */
package com.yy.framework.core.ui.dialog.frame;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yy.framework.core.ui.dialog.popmenu.ButtonItem;
import com.yy.framework.core.ui.dialog.popmenu.OnItemClickListener;

import java.util.List;

/**
 * Shows one dialog at a time for a page: a new one replaces the one showing.
 */
public class DialogLinkManager {
    private final Context mContext;
    /**
     * The dialog showing now, or null; each show call replaces it.
     */
    private Dialog mDialog;

    public DialogLinkManager(Context context) {
        mContext = context;
    }

    public void showDialog(BaseDialog baseDialog) {
        dismissDialog();
        mDialog = new Dialog(mContext);
        // init runs before show, so the BaseDialog sets content and options on a dialog that is
        // not yet visible.
        baseDialog.init(mDialog);
        mDialog.show();
    }

    public void showFullscreenDialog(BaseDialog baseDialog) {
        dismissDialog();
        mDialog = new Dialog(mContext, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        baseDialog.init(mDialog);
        mDialog.show();
    }

    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public void showCommonPopupDialog(List<ButtonItem> items, boolean cancelable, boolean canceledOnTouchOutside) {
        showCommonPopupDialog(0, items, cancelable, canceledOnTouchOutside);
    }

    public void showCommonPopupDialog(int dialogId, List<ButtonItem> items, boolean cancelable,
                                      boolean canceledOnTouchOutside) {
        dismissDialog();
        Dialog dialog = new Dialog(mContext);
        LinearLayout list = new LinearLayout(mContext);
        list.setOrientation(LinearLayout.VERTICAL);
        for (ButtonItem item : items) {
            list.addView(itemView(item.text, Color.BLACK, v -> {
                // A tap closes the dialog first, then runs the item's action if there is one; an
                // item with a null listener only closes the dialog.
                dialog.dismiss();
                if (item.listener != null) {
                    item.listener.onClick();
                }
            }));
        }
        dialog.setContentView(list);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Tracked like the other dialogs, so the next show call or dismissDialog closes it.
        mDialog = dialog;
        dialog.show();
    }

    public PopupWindow showPopupMenuDialog(View anchor, String[] items, int[] colors, boolean focusable,
                                           OnItemClickListener listener) {
        LinearLayout list = new LinearLayout(mContext);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            // colors is read at each item's index, so it needs at least as many entries as items;
            // the listener gets the popup and the tapped position.
            list.addView(itemView(items[i], colors[i], v -> listener.onItemClick(popup, position)));
        }
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
        return popup;
    }

    private TextView itemView(String text, int color, View.OnClickListener listener) {
        TextView view = new TextView(mContext);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(16);
        // 12 dp turned into pixels: at density 2.0 that is 24 pixels at top and bottom and 48 at
        // each side.
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(pad * 2, pad, pad * 2, pad);
        view.setOnClickListener(listener);
        return view;
    }
}
