package com.yy.appbase.permission.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions. Permissions already held are answered at once; the others are
 * asked of the system, and the listener hears they are not held yet.
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 0x1e;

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
        return activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestContactPermission(Activity activity, IPermissionListener listener) {
        request(activity, CONTACTS, listener);
    }

    private static void request(Activity activity, String[] permissions, IPermissionListener listener) {
        if (activity == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onPermissionGranted(permissions);
            }
            return;
        }
        String[] asked = missing.toArray(new String[0]);
        ActivityCompat.requestPermissions(activity, asked, REQUEST_CODE);
        if (listener != null) {
            listener.onPermissionDenied(asked);
        }
    }
}
