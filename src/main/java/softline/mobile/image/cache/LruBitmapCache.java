/*
 * In-memory Volley image cache built on LruCache. Entries are weighed in kilobytes and the default
 * capacity is one eighth of the maximum heap.
 */
package softline.mobile.image.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    public LruBitmapCache() {
        this(defaultCacheSize());
    }

    public LruBitmapCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Compute bitmap allocated size in kilobytes
     */
    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // For a 100 by 100 ARGB_8888 bitmap, 400 row bytes times 100 rows is 40000, which divides
        // to 39 KB. A bitmap under 1 KB weighs 0.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }

    public static int defaultCacheSize() {
        // Uses the same unit as sizeOf. A 64 MB maximum heap gives 65536 KB divided by 8, or 8192
        // KB.
        return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
    }
}
