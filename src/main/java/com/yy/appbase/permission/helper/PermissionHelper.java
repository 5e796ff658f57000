package com.yy.appbase.permission.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions. Permissions already held are answered at once; the others are
 * asked of the system, and the listener hears the user's answer, which the activity hands on
 * (onRequestPermissionsResult).
 */
public class PermissionHelper {
    /**
     * This is the first request code. Each request takes the next one, so codes stay distinct
     * within the process.
     */
    private static final int REQUEST_CODE = 0x1e;
    /** The listeners of the requests not answered yet, by request code. */
    private static final SparseArray<IPermissionListener> sPending = new SparseArray<>();
    private static int sNextCode = REQUEST_CODE;

    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS};

    /**
     * @param showTips whether to explain the request first; the system's own dialog is the only
     *                 explanation here
     */
    public static void requestLocationPermission(Activity activity, IPermissionListener listener, boolean showTips) {
        request(activity, LOCATION, listener);
    }

    public static boolean hasContactPermission(Activity activity) {
        // A null activity reads as the permission not being held.
        return activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestContactPermission(Activity activity, IPermissionListener listener) {
        request(activity, CONTACTS, listener);
    }

    private static void request(Activity activity, String[] permissions, IPermissionListener listener) {
        // With no activity nothing is asked and the listener is never called.
        if (activity == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When all are held, the answer comes synchronously with no system dialog.
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onPermissionGranted(permissions);
            }
            return;
        }
        // A code is used even without a listener; that request has no entry, and its result is
        // dropped.
        int code = sNextCode++;
        if (listener != null) {
            sPending.put(code, listener);
        }
        // Only the missing permissions are asked. For example, if coarse location is held and fine
        // is not, only fine is asked, and a grant reports just [fine].
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), code);
    }

    /** The system's answer to a request: all granted, or the ones refused (none when cancelled). */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for codes never registered here, such as other callers' requests, are ignored,
        // so every result may be passed in.
        IPermissionListener listener = sPending.get(requestCode);
        if (listener == null) {
            return;
        }
        // The entry is removed before the listener is called, so a code is answered at most once.
        sPending.remove(requestCode);
        List<String> denied = new ArrayList<>();
        // grantResults pairs by index with permissions, as the system delivers them.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty result, from a cancelled request, counts as denied with an empty array.
        if (permissions.length > 0 && denied.isEmpty()) {
            listener.onPermissionGranted(permissions);
        } else {
            listener.onPermissionDenied(denied.toArray(new String[0]));
        }
    }
}
