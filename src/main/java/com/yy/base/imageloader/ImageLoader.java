package com.yy.base.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads pictures into image views: a file path, or an http(s) url read off the network, decoded
 * away from the main thread and kept in a small memory cache. The view keeps what it shows until
 * the picture arrives, and a view asked for another url meanwhile does not get the older one.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static final int TIMEOUT_MS = 10_000;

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
        if (view != null && defaultRes != 0) {
            view.setImageResource(defaultRes);
        }
        loadImage(view, url);
    }

    public static void loadImage(final ImageView view, final String url) {
        if (view == null || url == null || url.isEmpty()) {
            return;
        }
        view.setTag(com.yy.appbase.R.id.image_loader_url, url);
        Bitmap cached = sCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        YYTaskExecutor.execute(() -> {
            final Bitmap bitmap = decode(url);
            if (bitmap == null) {
                return;
            }
            sCache.put(url, bitmap);
            YYTaskExecutor.postToMainThread(() -> {
                if (url.equals(view.getTag(com.yy.appbase.R.id.image_loader_url))) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }

    private static Bitmap decode(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            MLog.info(TAG, "cannot load %s: %s", url, e.toString());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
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
