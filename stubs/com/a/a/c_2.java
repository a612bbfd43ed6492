package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.a.a.g.d_2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Glide 4 image loader (obfuscated as com.a.a.c_2; Glide 4 is not served here).
 * a(Context) is the loader, b(Context) starts a request: a(url), a(options), then a(ImageView)
 * shows the placeholder, fetches the image (a URL, a file path, or a file:///android_asset/ URL from
 * the app's assets) in the background and sets it, or the error image.
 */
public class c_2 {
    private static c_2 instance;
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());

    private static Context appContext;

    public static synchronized c_2 a(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    public Request a(String url) {
        return new Request(this, url);
    }

    public static Requests b(Context context) {
        return new Requests(a(context));
    }

    /** The loader for a fragment's images: a request starts as with b(Context). */
    public static Requests a(android.support.v4.app.Fragment fragment) {
        return b(fragment.getContext());
    }

    public void onLowMemory() {
    }

    /** Clears the memory cache; the stand-in keeps none. */
    public void f() {
    }

    public static class Requests {
        private final c_2 loader;

        Requests(c_2 loader) {
            this.loader = loader;
        }

        public Request a(String url) {
            return new Request(loader, url);
        }

        /** A bitmap request: g().a(url).a(target) hands the decoded bitmap to the target. */
        public BitmapRequests g() {
            return new BitmapRequests(loader);
        }

        /** Clears the target: a load still running no longer reaches it. */
        public void a(com.a.a.g.a.f<?> target) {
            target.cleared = true;
        }
    }

    public static class BitmapRequests {
        private final c_2 loader;

        BitmapRequests(c_2 loader) {
            this.loader = loader;
        }

        public BitmapRequest a(String url) {
            return new BitmapRequest(loader, url);
        }
    }

    public static class BitmapRequest {
        private final c_2 loader;
        private final String url;

        BitmapRequest(c_2 loader, String url) {
            this.loader = loader;
            this.url = url;
        }

        public void a(final com.a.a.g.a.f<Bitmap> target) {
            target.cleared = false;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = Request.fetch(url);
                    loader.main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (target.cleared) {
                                return;
                            }
                            if (bitmap != null) {
                                target.a(bitmap, null);
                            } else {
                                target.c(null);
                            }
                        }
                    });
                }
            });
        }
    }

    public static class Request {
        private final c_2 loader;
        private final String url;
        private d_2 options = new d_2();

        Request(c_2 loader, String url) {
            this.loader = loader;
            this.url = url;
        }

        public Request a(d_2 options) {
            this.options = options;
            return this;
        }

        public Request a(com.a.a.c.d.c.b_2 transition) {
            return this;
        }

        public void a(final ImageView view) {
            if (options.centerCrop) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (options.placeholder != 0) {
                view.setImageResource(options.placeholder);
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = fetch(url);
                    loader.main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                view.setImageBitmap(bitmap);
                            } else if (options.error != 0) {
                                view.setImageResource(options.error);
                            }
                        }
                    });
                }
            });
        }

        private static Bitmap fetch(String url) {
            if (url.startsWith("/")) {
                return BitmapFactory.decodeFile(url);
            }
            try {
                if (url.startsWith("file:///android_asset/")) {
                    InputStream in = appContext.getAssets().open(url.substring(22));
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    InputStream in = connection.getInputStream();
                    return BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                return null;
            }
        }
    }
}
