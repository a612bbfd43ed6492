/*
 * Process-wide memory cache of bitmaps decoded from the SDK data directory, handed out as
 * nine-patch or plain drawables. getInstance creates the singleton on first call; loadDrawable
 * serves from the LruCache or decodes the file and stores it, and remove evicts an entry.
 */
package com.elderix.sdk.ratio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.elderix.sdk.log.StorageUtils;

public class BitmapCache {
  private static BitmapCache instance = null;
  private String cacheDir = null;
  private LruCache<String, CachedBitmap> bitmaps = null;

  private BitmapCache(Context context) {
    this.cacheDir = StorageUtils.getDataPaths(context).getDataDir();

    long maxMemory = Runtime.getRuntime().maxMemory();
    // The cast applies before the division, so the budget is an eighth of the int-cast heap limit
    // in bytes; 268435456 gives 33554432.
    final int cacheSize = (int)maxMemory / 8;

    this.bitmaps = new LruCache<String, CachedBitmap>(cacheSize) {
      @Override
      protected int sizeOf(String key, CachedBitmap value) {
        return this.sizeOfBitmap(key, value);
      }

      protected int sizeOfBitmap(String key, CachedBitmap value) {
        // An entry costs its pixel bytes plus 4; a bitmap 100 rows high with 400 row bytes costs
        // 40004.
        return value.bitmap.getRowBytes() * value.bitmap.getHeight() + 4;
      }
    };
  }

  /**
   * Only the first caller's Context sets the data directory; later contexts are ignored.
   */
  public static BitmapCache getInstance(Context context) {
    if (BitmapCache.instance == null) {
      BitmapCache.instance = new BitmapCache(context);
    }

    return BitmapCache.instance;
  }

  public void remove(String path) {
    // On API 10 and below the bitmap is recycled explicitly before the entry is dropped.
    if (Build.VERSION.SDK_INT <= 10 && this.bitmaps.get(path) != null) {
      this.bitmaps.get(path).bitmap.recycle();
    }

    this.bitmaps.remove(path);
  }

  public Drawable loadDrawable(String path) {
    Drawable drawable = null;
    Bitmap bitmap = null;

    CachedBitmap c = this.bitmaps.get(path);
    if (c != null && !c.bitmap.isRecycled()) {
      if (c.hasNinePatch) {
        drawable = new NinePatchDrawable(c.bitmap, c.bitmap.getNinePatchChunk(), new Rect(), null);
      } else {
        drawable = new BitmapDrawable(c.bitmap);
      }
    } else {
      this.remove(path);

      try {
        // If decoding fails, decodeFile yields null and the next line's exception is swallowed, as
        // is OutOfMemoryError, so the method returns null and caches nothing.
        bitmap = BitmapFactory.decodeFile(this.cacheDir + path);

        byte[] chunk = bitmap.getNinePatchChunk();
        boolean hasNinePatch = NinePatch.isNinePatchChunk(chunk);
        if (hasNinePatch) {
          drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
        } else {
          drawable = new BitmapDrawable(bitmap);
        }

        this.bitmaps.put(path, new CachedBitmap(hasNinePatch, bitmap));
      } catch (Exception e) {
        ;
      } catch (OutOfMemoryError e) {
        ;
      }
    }

    return drawable;
  }

  class CachedBitmap {
    public boolean hasNinePatch;
    public Bitmap bitmap;

    public CachedBitmap(boolean hasNinePatch, Bitmap bitmap) {
      this.hasNinePatch = hasNinePatch;
      this.bitmap = bitmap;
    }
  }
}
