package com.yy.im.session.presenter;

import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.framework.core.Environment;
import com.yy.framework.core.ui.dialog.frame.DialogLinkManager;
import com.yy.framework.core.ui.dialog.popmenu.ButtonItem;

import java.util.List;

/**
 * Shows the session menus' popups on the page the IM module runs in.
 */
public class DialogHelper {
    private static Environment sEnvironment;
    private static DialogLinkManager sDialogLinkManager;

    /** Shows a popup of these buttons; nothing when the module has no page yet. */
    public static void showCommonPopupDialog(int dialogId, List<ButtonItem> items, boolean cancelable,
                                             boolean canceledOnTouchOutside) {
        DialogLinkManager manager = getDialogLinkManager();
        if (manager != null) {
            manager.showCommonPopupDialog(dialogId, items, cancelable, canceledOnTouchOutside);
        }
    }

    /**
     * Synchronized, so two threads can't each build a manager for one environment. The manager is
     * rebuilt whenever the environment changes, so popups use the current page's context.
     */
    private static synchronized DialogLinkManager getDialogLinkManager() {
        Environment environment = KvoModuleManager.getEnvironment();
        if (environment == null) {
            // Nothing is cached until a page exists; the next call tries again.
            return null;
        }
        if (environment != sEnvironment) {
            sEnvironment = environment;
            sDialogLinkManager = new DialogLinkManager(environment.getContext());
        }
        return sDialogLinkManager;
    }
}
