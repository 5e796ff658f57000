/*
 * Runs compressToFile on a background task and posts the outcome back: onStart is called at once
 * on the caller's thread, then exactly one of onSuccess with the new file or onError with the
 * failure. compressToFile makes two decode passes, one for the size and one for the scaled pixels,
 * then writes the JPEG and frees the bitmap.
 */
package com.yy.im.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yy.base.env.RuntimeContext;
import com.yy.base.image.compress.OnCompressListener;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses a picture the chat sends: decoded at most MAX_SIDE pixels on its longer side and
 * written as a JPEG into the cache folder, off the main thread; the listener hears on the main
 * thread.
 */
public class ImageCompressor {
    private static final String TAG = "ImageCompressor";
    static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    public static void compress(final String path, final OnCompressListener listener) {
        // Called synchronously, before the background work is even queued.
        listener.onStart();
        YYTaskExecutor.execute(() -> {
            try {
                final File file = compressToFile(path);
                YYTaskExecutor.postToMainThread(() -> listener.onSuccess(file));
            } catch (final IOException | RuntimeException e) {
                MLog.error(TAG, "compress %s failed: %s", path, e);
                YYTaskExecutor.postToMainThread(() -> listener.onError(e));
            }
        });
    }

    private static File compressToFile(String path) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight and allocates no pixels; they stay at or
        // below zero when the file can't be read as a picture.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a picture: " + path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        // Doubles the sample size until the longer side fits, e.g. 4000x3000: 4000, 2000, then
        // 1000 ≤ 1280, so inSampleSize is 4 and the bitmap is about 1000x750.
        while (side / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("can't decode " + path);
        }
        File dir = new File(RuntimeContext.sApplicationContext.getCacheDir(), "im_compress");
        // mkdirs is only tried when the folder is missing; if it fails the call ends in onError.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        // The name is the current time in milliseconds, then the source's file name, with ".jpg"
        // added.
        File out = new File(dir, System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
                throw new IOException("can't write " + out);
            }
        } finally {
            // Frees the pixels whether the write succeeded or threw; the caller gets only the
            // file.
            bitmap.recycle();
        }
        return out;
    }
}
