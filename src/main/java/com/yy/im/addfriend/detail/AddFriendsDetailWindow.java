/*
 * Lays out a title above a scrolling vertical list. setRows clears the list and refills it with
 * one line per row, or with a single grey no-result text. Each not-yet-added row's button calls
 * the listener, then rebuilds the whole list from the same rows. This relies on the listener
 * marking the row added, so the button switches to the added text and loses its click.
 */
package com.yy.im.addfriend.detail;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yy.framework.core.ui.DefaultWindow;
import com.yy.framework.core.ui.UICallBacks;
import com.yy.im.R;

import java.util.List;

/** The users one friend source found: each with an add button, or "no result". */
public class AddFriendsDetailWindow extends DefaultWindow {
    /** A row's add button was tapped. */
    public interface AddListener {
        void onAddClick(AddFriendsDetailController.Row row);
    }

    /**
     * The scroll view's only child. Every setRows call replaces all of its children.
     */
    private final LinearLayout list;
    private final AddListener listener;
    /**
     * 16 dp in pixels, computed once and shared by every line. Lines use half of it vertically and
     * buttons a quarter.
     */
    private final int pad;

    public AddFriendsDetailWindow(Context context, UICallBacks callBacks, int titleRes, AddListener listener) {
        super(context, callBacks, "AddFriendsDetail");
        this.listener = listener;
        pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(context);
        title.setText(titleRes);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);
        ScrollView scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        root.addView(scroll);
        getBaseLayer().addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Rebuilds from scratch on every call: three rows give three lines, and zero rows give the
     * single no_result text. The list must not be null, since isEmpty is called on it.
     */
    public void setRows(List<AddFriendsDetailController.Row> rows) {
        list.removeAllViews();
        if (rows.isEmpty()) {
            TextView empty = new TextView(getContext());
            empty.setText(R.string.no_result);
            empty.setTextColor(Color.GRAY);
            empty.setPadding(pad, pad, pad, pad);
            list.addView(empty);
            return;
        }
        for (final AddFriendsDetailController.Row row : rows) {
            LinearLayout line = new LinearLayout(getContext());
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setPadding(pad, pad / 2, pad, pad / 2);
            TextView nick = new TextView(getContext());
            nick.setText(row.nick);
            nick.setTextColor(Color.BLACK);
            line.addView(nick, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView add = new TextView(getContext());
            // An added row shows friend_added and gets no listener, so it cannot be tapped again.
            add.setText(row.added ? R.string.friend_added : R.string.friend_add);
            add.setTextColor(Color.WHITE);
            add.setBackgroundResource(R.drawable.selector_add_suggest_friend);
            add.setPadding(pad, pad / 4, pad, pad / 4);
            if (!row.added) {
                add.setOnClickListener(v -> {
                    listener.onAddClick(row);
                    // Redraws from the same list after the listener runs. If the listener did not
                    // set added, the button stays tappable with its add text.
                    setRows(rows);
                });
            }
            line.addView(add);
            list.addView(line);
        }
    }
}
