package com.yy.base.utils.filestorage;

import android.content.Context;

import com.yy.base.env.RuntimeContext;

import java.io.File;

/** Where the app keeps its files. */
public class FileStorageUtils {
    private static final FileStorageUtils sInstance = new FileStorageUtils();

    public static FileStorageUtils getInstance() {
        return sInstance;
    }

    /** The app's cache folder on the external storage (the internal one when there is none). */
    public String getExternalCacheRootDir() {
        // The runtime's application context must be set before the first call.
        Context context = RuntimeContext.sApplicationContext;
        // Null when external storage is unavailable; the internal cache is used then.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The result of mkdirs is not checked, so the path comes back even if the folder could not
        // be made.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
