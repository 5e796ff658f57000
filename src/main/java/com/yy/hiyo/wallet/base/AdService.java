package com.yy.hiyo.wallet.base;

import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.im.ImNotifyConst;
import com.yy.im.model.AdChatSession;

/**
 * The app's ads, plainly (no ad SDK here): the IM session list (slot 5) takes an ad at its third
 * line; no other slot takes one. The only ad there is is the plain one a run gives the session
 * list, shown once the start is through.
 */
public class AdService implements IAdService {
    public static final int SLOT_IM_SESSION_LIST = 5;
    /** The session list's plain ad (title, text); null: none comes. */
    private static volatile String[] sSessionAd;

    /** Gives the IM session list a plain ad. */
    public static void setSessionAd(String title, String text) {
        // Title and text go in as one array behind one volatile write, so a reader never pairs a
        // title from one call with text from another.
        sSessionAd = new String[]{title, text};
    }

    /** Once the start is through, shows the session list's ad, if there is one, as its ad row. */
    public static void start() {
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_STARTUP_FINISHED_AFTER_3_SECONDS, notification -> {
            // Read once, so the null check and both element reads use the same array.
            String[] ad = sSessionAd;
            if (ad != null) {
                NotificationCenter.getGlobalInstance().notify(Notification.obtain(
                        ImNotifyConst.ChatNotificationDef.IM_AD_SESSION_SHOW, new AdChatSession(ad[0], ad[1])));
            }
        });
    }

    @Override
    public int getAdLineNumber(int slot) {
        // Lines count from 0: 2 is the third line. Every other slot gives -1.
        return slot == SLOT_IM_SESSION_LIST ? 2 : -1;
    }

    /** No ad SDK here: no ad comes. */
    @Override
    public void loadAd(int slot, android.view.ViewGroup parent, com.yy.socialplatformbase.callback.IAdCallback callback) {
        if (callback != null) {
            callback.onError(-1, "no ad");
        }
    }
}
