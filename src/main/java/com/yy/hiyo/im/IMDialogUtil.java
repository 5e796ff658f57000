package com.yy.hiyo.im;

import android.app.Activity;

import com.yy.appbase.ui.dialog.OkCancelDialog;
import com.yy.appbase.ui.dialog.OkCancelDialogListener;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.SettingFlags;
import com.yy.base.utils.ToastUtils;
import com.yy.framework.core.ui.dialog.frame.DialogLinkManager;
import com.yy.im.R;

import java.util.concurrent.TimeUnit;

/** The chat page's small dialogs. */
public class IMDialogUtil {
    private static final String KEY_REVOKE_GUIDE_SHOWN = "key_im_revoke_guide_shown";
    /** A message can be revoked for this long after it was sent. */
    public static final long REVOKE_TIME_LIMIT = TimeUnit.MINUTES.toMillis(3);

    /**
     * Before the first revoke, tells how revoking works and asks to go on; onConfirm runs when the
     * user goes on, and at once on later revokes.
     */
    public static void showRevokeGuide(Activity activity, final Runnable onConfirm) {
        // The flag is set only on OK, so a cancelled guide shows again on the next revoke.
        if (SettingFlags.getBoolean(KEY_REVOKE_GUIDE_SHOWN, false)) {
            // onConfirm must not be null; it is run without a check on both paths.
            onConfirm.run();
            return;
        }
        new DialogLinkManager(activity).showDialog(new OkCancelDialog(
                ResourceUtils.getString(R.string.tips_im_revoke_guide),
                ResourceUtils.getString(R.string.btn_im_revoke),
                ResourceUtils.getString(R.string.dialog_btn_no),
                true, true,
                new OkCancelDialogListener() {
                    @Override
                    public void onOk() {
                        // Stored before onConfirm runs, so the guide stays marked as seen even if
                        // onConfirm throws.
                        SettingFlags.setBoolean(KEY_REVOKE_GUIDE_SHOWN, true);
                        onConfirm.run();
                    }

                    // Cancel runs nothing and leaves the flag unset.
                    @Override
                    public void onCancel() {
                    }
                }));
    }

    /** True (with a toast) when a message sent at sendTime can no longer be revoked. */
    public static boolean checkOutOfDate(Activity activity, long sendTime) {
        // Strictly greater: for a message sent at 0, 180000 ms later it may still be revoked, and
        // at 180001 ms it is out of date.
        if (System.currentTimeMillis() - sendTime > REVOKE_TIME_LIMIT) {
            ToastUtils.showToast(activity, R.string.tips_im_revoke_out_of_date);
            return true;
        }
        return false;
    }
}
