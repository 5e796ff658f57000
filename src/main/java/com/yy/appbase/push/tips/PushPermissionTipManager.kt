package com.yy.appbase.push.tips

import android.app.NotificationManager
import android.content.Context
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.utils.SettingFlags

/**
 * Asks the user to allow notifications after actions that make them useful (adding a friend,
 * chatting), when they are switched off: at most once per source.
 */
object PushPermissionTipManager {
    private const val TAG = "PushPermissionTip"

    enum class Source {
        ADD_FRIEND,
        IM
    }

    /** True when the prompt is due: notifications are off and source has not prompted before. */
    @JvmStatic
    fun checkToShowPushDialog(source: Source): Boolean {
        // Before the application context is set, the prompt is never due.
        val context = RuntimeContext.sApplicationContext ?: return false
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // With notifications enabled no flag is set, so the source can still prompt if they are
        // turned off later.
        if (manager == null || manager.areNotificationsEnabled()) {
            return false
        }
        // The key is derived from the enum name, e.g. "push_permission_tip_IM". Renaming a
        // constant resets its flag.
        val key = "push_permission_tip_" + source.name
        if (SettingFlags.getBoolean(key, false)) {
            return false
        }
        // The flag is set before returning true, so true is answered once per source. The caller
        // must show the prompt on that answer.
        SettingFlags.setBoolean(key, true)
        MLog.info(TAG, "show push permission tip for %s", source)
        return true
    }
}
