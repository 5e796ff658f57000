package com.yy.im;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.yy.appbase.kvo.CheckStatus;
import com.yy.appbase.kvo.moduledata.PlatformPermissionModuleData;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.PlatformPermissionModule;
import com.yy.base.event.kvo.KvoSource;
import com.yy.im.listener.NetCheckListener;

/**
 * Watches the sources suggested friends come from (1 the phone's contacts, 2 the location,
 * 3 a bound Facebook account) and tells its listener each time one of them is found allowed
 * (CheckStatus.AUTH) or not (UNAUTH). They are checked when the page shows and when the app
 * comes back to the foreground.
 */
public class SuggestFriendLoader {
    /**
     * Source numbers are also indices into states and the source the listener gets, so they must
     * stay 1 to 3 in a row for the loops below.
     */
    private static final int CONTACTS = 1;
    private static final int LOCATION = 2;
    private static final int FACEBOOK = 3;

    private final Activity activity;
    private final NetCheckListener listener;
    /** CheckStatus of each source, by its number; index 0 is unused. */
    private final int[] states = new int[FACEBOOK + 1];

    public SuggestFriendLoader(Activity activity, NetCheckListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * init, onShow and onForeground all run the same full check of the three sources.
     */
    public void init() {
        check();
    }

    public void onShow() {
        check();
    }

    public void onForeground() {
        check();
    }

    /** The new account's sources are checked afresh. */
    public void onAccountChanged() {
        // Index 0 is reset too, which nothing reads. Until the next check, isReady and isAllDenied
        // both return false.
        for (int i = 0; i < states.length; i++) {
            states[i] = CheckStatus.UNCHECK;
        }
    }

    /** Every source was checked and at least one is allowed. */
    public boolean isReady() {
        return allChecked() && anyAllowed();
    }

    /** Every source was checked and none is allowed. */
    public boolean isAllDenied() {
        return allChecked() && !anyAllowed();
    }

    /**
     * Starts at CONTACTS because index 0 holds no source.
     */
    private boolean allChecked() {
        for (int i = CONTACTS; i <= FACEBOOK; i++) {
            if (states[i] == CheckStatus.UNCHECK) {
                return false;
            }
        }
        return true;
    }

    private boolean anyAllowed() {
        for (int i = CONTACTS; i <= FACEBOOK; i++) {
            if (states[i] == CheckStatus.AUTH) {
                return true;
            }
        }
        return false;
    }

    private void check() {
        // Without an activity, contacts and location both count as not allowed.
        update(CONTACTS, granted(Manifest.permission.READ_CONTACTS));
        update(LOCATION, granted(Manifest.permission.ACCESS_COARSE_LOCATION));
        // Facebook counts as allowed only when the module data is a PlatformPermissionModuleData
        // whose facebookState is AUTH. Missing or other data counts as UNAUTH.
        KvoSource data = KvoModuleManager.getModuleData(PlatformPermissionModule.class);
        update(FACEBOOK, data instanceof PlatformPermissionModuleData
                && ((PlatformPermissionModuleData) data).facebookState.permissionState == CheckStatus.AUTH);
    }

    private boolean granted(String permission) {
        return activity != null
                && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The listener is told only when a source's state changes, so repeated checks with the same
     * result stay silent.
     */
    private void update(int source, boolean allowed) {
        int state = allowed ? CheckStatus.AUTH : CheckStatus.UNAUTH;
        if (states[source] != state) {
            states[source] = state;
            if (listener != null) {
                listener.onNetCheckResult(source, state);
            }
        }
    }
}
