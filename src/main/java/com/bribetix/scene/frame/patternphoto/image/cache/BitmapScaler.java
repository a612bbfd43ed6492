package com.bribetix.scene.frame.patternphoto.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;

import java.io.InputStream;

/**
 * Decodes pictures scaled to the size they are shown at and keeps them in a memory cache under
 * their path (or any other key), so the lock screen and the settings screens share one copy.
 */
public class BitmapScaler {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private static BitmapScaler instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public interface BitmapLoadListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    private BitmapScaler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BitmapScaler getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapScaler(context);
        }
        return instance;
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    /** Drops the cached copy, so the next display decodes the file again; returns it. */
    public Bitmap removeBitmap(String key) {
        return cache.remove(key);
    }

    public void display(String path, ImageView view, int width, int height, boolean async) {
        displayWithCallback(path, view, width, height, async, null);
    }

    /**
     * Shows the picture at path (a file path or a file:///android_asset/ URI) in view, decoded to
     * about width x height, and hands it to listener. With async the decoding runs on
     * LockerApplication's loader thread and the result is shown on the main thread.
     */
    public void displayWithCallback(final String path, final ImageView view, final int width,
            final int height, boolean async, final BitmapLoadListener listener) {
        Bitmap cached = cache.get(path);
        if (cached != null && !cached.isRecycled()) {
            show(view, cached, listener);
        } else if (async) {
            LockerApplication.loaderHandler.post(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = load(path, width, height);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            show(view, bitmap, listener);
                        }
                    });
                }
            });
        } else {
            show(view, load(path, width, height), listener);
        }
    }

    private void show(ImageView view, Bitmap bitmap, BitmapLoadListener listener) {
        if (bitmap != null && view != null) {
            view.setImageBitmap(bitmap);
        }
        if (listener != null) {
            listener.onBitmapLoaded(bitmap);
        }
    }

    private Bitmap load(String path, int width, int height) {
        Bitmap bitmap = null;
        try {
            if (path.startsWith(ASSET_PREFIX)) {
                InputStream in = context.getAssets().open(path.substring(ASSET_PREFIX.length()));
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(path, LockerUtils.getScaledArgbOptions(path, width, height));
            }
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
        putBitmap(path, bitmap);
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
