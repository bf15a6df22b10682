/*
 * Volley image cache that stores bitmaps as compressed files in a DiskLruCache under the app cache
 * directory. Each URL key is reduced to a file-safe key. putBitmap compresses into a new entry and
 * commits it only if compression succeeds, and getBitmap decodes the stored entry. Both return
 * quietly on I/O errors.
 */
package softline.mobile.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;
import com.android.volley.toolbox.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskLruImageCache implements ImageLoader.ImageCache {

    /**
     * Remains null when opening fails in the constructor. putBitmap and getBitmap then throw
     * NullPointerException, which TwoLevelImageCache catches.
     */
    private DiskLruCache diskCache;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality = 70;
    private static int bufferSize = 8192;

    public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
                             Bitmap.CompressFormat compressFormat, int quality) {
        try {
            final File diskCacheDir = getCacheFile(context, uniqueName);
            // App version 1 and one value per entry, so every read and write uses value index 0.
            // diskCacheSize is the byte limit before the least recently used entries are evicted.
            diskCache = DiskLruCache.open(diskCacheDir, 1, 1, diskCacheSize);
            this.compressFormat = compressFormat;
            this.quality = quality;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns Bitmap.compress's result. The stream is closed in finally, so the data is fully
     * written before the caller commits or aborts.
     */
    private boolean writeBitmap(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(editor.newOutputStream(0), bufferSize);
            return bitmap.compress(compressFormat, quality, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    private File getCacheFile(Context context, String uniqueName) {
        final String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    @Override
    public void putBitmap(String key, Bitmap data) {
        key = safeKey(key);
        DiskLruCache.Editor editor = null;
        try {
            editor = diskCache.edit(key);
            // DiskLruCache.edit returns null while another editor holds the same key, so this
            // write is dropped.
            if (editor == null) {
                return;
            }

            // A failed compression aborts the edit, which removes the partial entry instead of
            // committing it.
            if (writeBitmap(data, editor)) {
                diskCache.flush();
                editor.commit();
            } else {
                editor.abort();
            }
        } catch (IOException e) {
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException ignored) {

            }
        }
    }

    @Override
    public Bitmap getBitmap(String key) {

        Bitmap bitmap = null;
        key = safeKey(key);
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskCache.get(key);
            // A null snapshot means no committed entry exists for this key.
            if (snapshot == null) {
                return null;
            }
            final InputStream in = snapshot.getInputStream(0);
            if (in != null) {
                final BufferedInputStream buffIn =
                        new BufferedInputStream(in, bufferSize);
                // BitmapFactory.decodeStream returns null for data it cannot decode, so a damaged
                // entry reads as a miss.
                bitmap = BitmapFactory.decodeStream(buffIn);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the snapshot also closes its input stream.
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return bitmap;
    }

    protected String safeKey(String key) {
        String safeKey = key.replaceAll("[^a-z0-9_]", "_");
        return safeKey.length() > 64 ? safeKey.substring(safeKey.length() - 64) : safeKey;
    }
}
