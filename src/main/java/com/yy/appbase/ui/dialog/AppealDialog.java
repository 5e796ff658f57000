/*
 * Describes a dialog that builds its own view in code: a tip quoting the punishment's serial and
 * an OK line that dismisses it. init reads the serial once, so a serial set after the dialog is
 * built does not change the tip.
 */
package com.yy.appbase.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.appbase.R;
import com.yy.framework.core.ui.dialog.frame.BaseDialog;
import com.yy.framework.core.ui.dialog.frame.DialogId;

/**
 * Tells how to appeal a punishment: the serial of the punishment (to quote when appealing) and an
 * OK button.
 */
public class AppealDialog implements BaseDialog {
    private final Context context;
    private String serial;
    /**
     * The type is only kept and handed back by getType.
     */
    private int type;

    public AppealDialog(Context context) {
        this.context = context;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSerial() {
        return serial;
    }

    public int getType() {
        return type;
    }

    @Override
    public int getId() {
        return DialogId.AppealDialog;
    }

    @Override
    public void init(Dialog dialog) {
        Context ctx = dialog.getContext();
        // 16 dp as px for the padding: a density of 2 gives 32 px.
        int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(ctx);
        // A null serial is shown as an empty string in the tip.
        text.setText(ctx.getString(R.string.tips_appeal_serial, serial == null ? "" : serial));
        root.addView(text);
        TextView ok = new TextView(ctx);
        ok.setText(R.string.btn_report_ok);
        ok.setPadding(0, pad, 0, 0);
        ok.setOnClickListener(v -> dialog.dismiss());
        root.addView(ok);
        dialog.setContentView(root);
    }
}
