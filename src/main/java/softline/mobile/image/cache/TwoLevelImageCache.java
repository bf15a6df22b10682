/*
 * Volley image cache that checks an in-memory LRU first and a disk LRU second, and writes every
 * bitmap to both levels. Exceptions from either level are logged and swallowed, so a cache failure
 * behaves like a miss.
 */
package softline.mobile.image.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class TwoLevelImageCache implements ImageLoader.ImageCache {
    /**
     * The memory level is sized by LruBitmapCache.defaultCacheSize, and only the disk level takes
     * the constructor's settings.
     */
    protected ImageLoader.ImageCache memoryCache = new LruBitmapCache();
    protected ImageLoader.ImageCache diskCache;

    public TwoLevelImageCache(Context context, String cacheName, int diskSize, Bitmap.CompressFormat format, int quality) {
        diskCache = new DiskLruImageCache(context, cacheName, diskSize, format, quality);
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        try {
            bitmap = memoryCache.getBitmap(url);
            if (bitmap == null) {
                // A disk hit is returned without being copied into the memory level, so the next
                // lookup for the same URL reads from disk again.
                bitmap = diskCache.getBitmap(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        try {
            // If the memory put throws, the disk put is skipped for this bitmap.
            memoryCache.putBitmap(url, bitmap);
            diskCache.putBitmap(url, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
