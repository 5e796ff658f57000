package com.yy.appbase.banned;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

/**
 * Tells a banned user that they are banned and for how long. This build has no appeal page
 * (appealUrl, uid): its appeal button, which callers may hide, only closes the dialog.
 */
public class BannedDialog extends Dialog {
    /**
     * The button is kept as a field so that setAppealBtnVisibility can change it after the dialog
     * is built.
     */
    private final Button appealButton;

    /**
     * @param bannedTime how long the ban lasts, in seconds
     * @param type       what the ban is for (2: sending messages)
     */
    public BannedDialog(Context context, String content, String title, String appealUrl, long uid, long bannedTime,
                        int type) {
        super(context);
        // 16 dp in px, truncated: density 2.0 gives 32, and density 1.5 gives 24.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        root.addView(titleView);
        TextView contentView = new TextView(context);
        // The duration is appended in brackets after the content, e.g. "(2h)" for 7200 seconds.
        contentView.setText(content + " (" + formatDuration(bannedTime) + ")");
        root.addView(contentView);
        appealButton = new Button(context);
        appealButton.setText("Appeal");
        appealButton.setOnClickListener(v -> dismiss());
        root.addView(appealButton);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> dismiss());
        root.addView(ok);
        setContentView(root);
    }

    public void setAppealBtnVisibility(int visibility) {
        appealButton.setVisibility(visibility);
    }

    /**
     * This rounds down to the largest whole unit: 172799 s gives "1d", 7200 s gives "2h", and 90 s
     * gives "1min". Zero, negative or sub-minute values also give "1min".
     */
    private static String formatDuration(long seconds) {
        long days = TimeUnit.SECONDS.toDays(seconds);
        if (days > 0) {
            return days + "d";
        }
        long hours = TimeUnit.SECONDS.toHours(seconds);
        if (hours > 0) {
            return hours + "h";
        }
        return Math.max(1, TimeUnit.SECONDS.toMinutes(seconds)) + "min";
    }
}
