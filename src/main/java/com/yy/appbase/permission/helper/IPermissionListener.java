package com.yy.appbase.permission.helper;

import androidx.annotation.NonNull;

/** The answer to a permission request. */
public interface IPermissionListener {
    /**
     * When everything was already held, this receives the full array asked for. After a system
     * dialog it receives only the permissions that were asked.
     */
    void onPermissionGranted(@NonNull String[] grantedPermission);

    /**
     * This holds only the refused permissions; it is empty when the request was cancelled.
     */
    void onPermissionDenied(@NonNull String[] deniedPermission);
}
