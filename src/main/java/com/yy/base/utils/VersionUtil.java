/*
 * Reads the installed package's version name, trimming any snapshot suffix.
 */
package com.yy.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class VersionUtil {
    /** The app's version name with any "-SNAPSHOT" suffix removed; "" when unknown. */
    public static String getVersionWithoutSnpashot(Context context) {
        String name = null;
        // Any lookup failure, including a null context, leaves name null and yields "".
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (Exception ignored) {
        }
        if (name == null) {
            return "";
        }
        // Everything from the suffix on is cut, so "1.2.0-SNAPSHOT-3" gives "1.2.0".
        int at = name.indexOf("-SNAPSHOT");
        return at >= 0 ? name.substring(0, at) : name;
    }
}
