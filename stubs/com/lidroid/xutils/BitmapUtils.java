/*
 * Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils: loads an image from its URL on a
 * background thread, decodes it with BitmapFactory and shows it in the view on the main thread,
 * with the config's loading and failed drawables.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Puts a URL's image into a view: a memory-cache hit shows at once. Otherwise the loading drawable
 * shows while a pool thread downloads and decodes, and then the main thread shows the bitmap or
 * the failed drawable, but only if PENDING still maps the view to that URL.
 */
public class BitmapUtils {
    private static final int TIMEOUT = 15 * 1000;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    // 内存缓存, keyed by URL, sized in KB
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };
    // The URL each view should show last, so a late load for a recycled view is dropped.
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Call on the main thread. */
    public <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig config) {
        final Drawable loading = config != null ? config.getLoadingDrawable() : null;
        final Drawable failed = config != null ? config.getLoadFailedDrawable() : null;
        PENDING.put(container, uri);
        if (uri == null || uri.length() == 0) {
            show(container, failed);
            return;
        }
        Bitmap cached = CACHE.get(uri);
        if (cached != null) {
            show(container, new BitmapDrawable(context.getResources(), cached));
            return;
        }
        show(container, loading);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                if (bitmap != null) {
                    CACHE.put(uri, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(PENDING.get(container))) {
                            return;
                        }
                        PENDING.remove(container);
                        show(container, bitmap != null
                                ? new BitmapDrawable(context.getResources(), bitmap) : failed);
                    }
                });
            }
        });
    }

    private static void show(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /** Downloads and decodes, or null on any failure. */
    private static Bitmap load(String uri) {
        try {
            // Only what java.net.URL can open is fetched, with no disk cache, whereas xUtils also
            // reads local file paths and assets and caches on disk by default.
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            try {
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                if (conn.getResponseCode() / 100 != 2) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
