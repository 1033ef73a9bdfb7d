/*
 * Keeps decoded bitmaps by address in an LruCache sized in bytes, not in entries.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * ================================================
 * 图片内存缓存，按字节计
 * ================================================
 */
public class MemoryCache extends LruCache<String, Bitmap> {
    public final BitmapLoader loader;

    /**
     * maxSize is a byte budget; each entry counts its bitmap's byte count.
     */
    public MemoryCache(BitmapLoader loader, int maxSize) {
        // When the byte counts of the entries sum past maxSize, LruCache evicts the least recently
        // used entries first.
        super(maxSize);
        this.loader = loader;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
