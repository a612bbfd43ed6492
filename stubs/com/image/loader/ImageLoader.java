package com.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.image.loader.request.LoadOptions;

import java.io.InputStream;
import java.net.URL;

/**
 * Stands for the image loader the style lists use: with(context).load(url).apply(options)
 * .into(imageView). Decodes with BitmapFactory a file path, a file:///android_asset/ URL, or an
 * http(s) URL (fetched off the main thread).
 */
public class ImageLoader {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private final Context context;
    private String url;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader apply(LoadOptions options) {
        return this;
    }

    public void into(final ImageView view) {
        final String source = url;
        if (source == null) {
            return;
        }
        if (!source.startsWith("http")) {
            view.setImageBitmap(decode(source));
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(source);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }

    private Bitmap decode(String source) {
        try {
            if (source.startsWith(ASSET_PREFIX) || source.startsWith("http")) {
                InputStream in = source.startsWith("http") ? new URL(source).openStream()
                        : context.getAssets().open(source.substring(ASSET_PREFIX.length()));
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
            return BitmapFactory.decodeFile(source);
        } catch (Exception e) {
            return null;
        }
    }
}
