package com.yy.base.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads pictures into image views: a file path, or an http(s) url read off the network, decoded
 * away from the main thread and kept in a small memory cache. Until the picture arrives, and when it
 * cannot be loaded, the view shows its placeholder or nothing, and a view asked for another url
 * meanwhile does not get the older one.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static final int TIMEOUT_MS = 10_000;

    /**
     * The limit is counted in bitmap bytes, not entries. For example, one 1080x1080 ARGB_8888
     * picture takes 4,665,600 of the 8,388,608 bytes, so two of them cannot be kept together.
     */
    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Shows the placeholder defaultRes (when not 0) until the picture at url is loaded; size 0
     * keeps the picture's own size.
     */
    public static void loadImage(final ImageView view, final String url, int size, int defaultRes) {
        // The placeholder is set before the load. The cleanup below clears only a drawable this
        // loader showed, so the placeholder stays.
        if (view != null && defaultRes != 0) {
            view.setImageResource(defaultRes);
        }
        loadImage(view, url);
    }

    public static void loadImage(final ImageView view, final String url) {
        if (view == null) {
            return;
        }
        // The tag is set before any early return, even for a null url. A load still running for an
        // earlier url then sees a different tag and does not show its picture.
        view.setTag(com.yy.appbase.R.id.image_loader_url, url);
        // LruCache rejects null keys, so a null url is never looked up.
        Bitmap cached = url == null ? null : sCache.get(url);
        if (cached != null) {
            show(view, cached);
            return;
        }
        // A reused view drops the picture an earlier load left in it; a placeholder set since stays.
        if (view.getDrawable() != null && view.getDrawable() == sShown.get(view)) {
            view.setImageDrawable(null);
        }
        if (url == null || url.isEmpty()) {
            return;
        }
        // Decoding runs on the pool. A failed load leaves the view as it is, and nothing retries
        // it.
        YYTaskExecutor.execute(() -> {
            final Bitmap bitmap = decode(url);
            if (bitmap == null) {
                return;
            }
            sCache.put(url, bitmap);
            YYTaskExecutor.postToMainThread(() -> {
                // This is checked on the main thread. The bitmap stays cached even when the view
                // has moved on to another url.
                if (url.equals(view.getTag(com.yy.appbase.R.id.image_loader_url))) {
                    show(view, bitmap);
                }
            });
        });
    }

    /** The pictures the loader put in views (main thread only). */
    private static final Map<ImageView, Drawable> sShown = new WeakHashMap<>();

    /**
     * The drawable the view built is recorded so that a later load can tell its own picture from a
     * placeholder.
     */
    private static void show(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
        sShown.put(view, view.getDrawable());
    }

    private static Bitmap decode(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // A string that names no file (such as an empty avatar with a size suffix) loads nothing.
            File file = new File(url.startsWith("file://") ? url.substring(7) : url);
            return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A stalled load can hold a pool thread for 10 s to connect, then up to 10 s for each
            // read that waits.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // Any failure is logged at info level and gives null, which callers treat as not
            // loaded.
            MLog.info(TAG, "cannot load %s: %s", url, e.toString());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Hears a picture loaded as a bitmap (on the main thread). */
    public interface BitmapLoadListener {
        /**
         * On a cache hit this runs at once on the caller's thread, inside loadBitmap.
         */
        void onResourceReady(Bitmap bitmap);

        void onLoadFailed(Exception e);
    }

    /** Loads the picture at url as a bitmap for listener. */
    public static void loadBitmap(android.content.Context context, final String url, final BitmapLoadListener listener) {
        if (listener == null) {
            return;
        }
        Bitmap cached = url == null ? null : sCache.get(url);
        if (cached != null) {
            listener.onResourceReady(cached);
            return;
        }
        YYTaskExecutor.execute(() -> {
            // A null or empty url still goes through the pool and ends in onLoadFailed on the main
            // thread.
            final Bitmap bitmap = url == null || url.isEmpty() ? null : decode(url);
            if (bitmap != null) {
                sCache.put(url, bitmap);
            }
            YYTaskExecutor.postToMainThread(() -> {
                if (bitmap != null) {
                    listener.onResourceReady(bitmap);
                } else {
                    listener.onLoadFailed(new java.io.IOException("cannot load " + url));
                }
            });
        });
    }

    /** Loads the picture at url into the memory cache, for a view to show later. */
    public static void preloadImage(android.content.Context context, final String url) {
        if (url == null || url.isEmpty() || sCache.get(url) != null) {
            return;
        }
        YYTaskExecutor.execute(() -> {
            Bitmap bitmap = decode(url);
            if (bitmap != null) {
                sCache.put(url, bitmap);
            }
        });
    }
}
