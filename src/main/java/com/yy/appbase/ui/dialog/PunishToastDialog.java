/*
 * Builds a report-submitted notice in code when init is handed a Dialog: a centred column with the
 * icon, a fixed text, a report-more link and an OK button. showMoreReport may come before or after
 * init. The moreShown flag carries it into init, and the moreView field lets a later call reveal a
 * link already built. The link calls onMoreReportClick then cancelReport and leaves the dialog
 * open; OK dismisses, then calls onOk.
 */
package com.yy.appbase.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.appbase.R;
import com.yy.framework.core.ui.dialog.frame.BaseDialog;
import com.yy.framework.core.ui.dialog.frame.DialogId;

/**
 * Tells that a report went through: its picture, the text and an OK button; showMoreReport adds
 * a link to report more, which goes to the CancelReport given.
 */
public class PunishToastDialog implements BaseDialog {
    private final int iconRes;
    private final OkCancelDialogListener listener;
    /**
     * Read when the link is tapped, not when it is built, so setting it after init still takes
     * effect.
     */
    private CancelReport cancelReport;
    /**
     * Null until init runs and replaced by each init, so before init showMoreReport only records
     * the flag.
     */
    private TextView moreView;
    private boolean moreShown;

    public interface CancelReport {
        void cancelReport();

        void onMoreReportClick();
    }

    public PunishToastDialog(int iconRes, OkCancelDialogListener listener) {
        this.iconRes = iconRes;
        this.listener = listener;
    }

    public void setCancelReport(CancelReport cancelReport) {
        this.cancelReport = cancelReport;
    }

    public void showMoreReport() {
        moreShown = true;
        if (moreView != null) {
            moreView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getId() {
        return DialogId.PunishToastDialog;
    }

    @Override
    public void init(Dialog dialog) {
        Context context = dialog.getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        root.addView(icon);
        TextView text = new TextView(context);
        text.setText(R.string.tips_report_submitted);
        text.setPadding(0, pad, 0, pad);
        root.addView(text);
        moreView = new TextView(context);
        moreView.setText(R.string.btn_report_more);
        // Applies a showMoreReport call made before init. moreShown is never reset, so the link
        // shows on every later init.
        moreView.setVisibility(moreShown ? View.VISIBLE : View.GONE);
        moreView.setOnClickListener(v -> {
            // With no CancelReport set, a tap on the link does nothing.
            if (cancelReport != null) {
                cancelReport.onMoreReportClick();
                cancelReport.cancelReport();
            }
        });
        root.addView(moreView);
        TextView ok = new TextView(context);
        ok.setText(R.string.btn_report_ok);
        ok.setPadding(pad, pad / 2, pad, pad / 2);
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onOk();
            }
        });
        root.addView(ok);
        dialog.setContentView(root);
    }
}
