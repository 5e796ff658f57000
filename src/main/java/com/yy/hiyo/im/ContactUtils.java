package com.yy.hiyo.im;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** The phone contacts as the IM pages use them. */
public class ContactUtils {
    /** Whether the contact-permission dialog may show now; cleared when the chats tab hides. */
    public static boolean S_CAN_CONTACT_DIALOG_SHOW = true;

    public interface IContactPermissionCheckCallBack {
        void onHasContactPermissionCallBack(boolean hasContact);
    }

    /** Tells callBack whether the app may read the contacts. */
    public static void hasContactPermission(Activity activity, IContactPermissionCheckCallBack callBack) {
        // This only checks the current grant and never asks the user, so a denied permission stays
        // denied.
        boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
        // A null callBack is allowed: the check still runs and its result is dropped.
        if (callBack != null) {
            callBack.onHasContactPermissionCallBack(granted);
        }
    }
}
