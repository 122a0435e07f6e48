package com.taltatec.oneuslyrics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Photos decoded from the assets, kept in memory: one cache per Application.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    /** One daemon thread decodes in order, so a task queued after the others ends after them. */
    static final ExecutorService decoder = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    private static ImageCache instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, BitmapDrawable> memoryCache;

    private ImageCache(Context appContext) {
        this.appContext = appContext;
        // An eighth of the heap, counted in KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, BitmapDrawable>(maxKb) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new ImageCache(appContext);
        }
        return instance;
    }

    /**
     * Returns the cached drawable, or null after queuing the decode; the target then gets the
     * drawable on the main thread.
     */
    public BitmapDrawable loadBitmap(final String assetPath, final ImageTarget target) {
        BitmapDrawable cached = memoryCache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        decoder.execute(() -> {
            Bitmap bitmap = decode(assetPath);
            if (bitmap == null) {
                return;
            }
            final BitmapDrawable drawable = new BitmapDrawable(appContext.getResources(), bitmap);
            memoryCache.put(assetPath, drawable);
            mainHandler.post(() -> target.onLoaded(drawable));
        });
        return null;
    }

    private Bitmap decode(String assetPath) {
        Resources resources = appContext.getResources();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (TextureLimits.maxWidth > 0 && TextureLimits.maxHeight > 0) {
                options.inJustDecodeBounds = true;
                try (InputStream in = resources.getAssets().open(assetPath)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                options.inSampleSize = 1;
                // The decoder rounds a sampled side up, so compare against the limit times the sample.
                while (options.outWidth > TextureLimits.maxWidth * options.inSampleSize
                        || options.outHeight > TextureLimits.maxHeight * options.inSampleSize) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
            }
            try (InputStream in = resources.getAssets().open(assetPath)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            Log.w(TAG, "Cannot read " + assetPath, e);
            return null;
        }
    }
}
