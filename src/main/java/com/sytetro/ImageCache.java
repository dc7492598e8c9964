/*
 * Process-wide LRU cache of decoded asset bitmaps, keyed by asset path. On a miss, loading is
 * handed to the caller's ImageLoadTask, which stores its result back through put.
 */
package com.sytetro;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

public class ImageCache {
    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    // Sizes are in kilobytes to match the budget, and the +1 keeps an entry under
                    // 1 KB from counting as zero.
                    return value.getBitmap().getByteCount() / 1024 + 1;
                }
            };

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * On a miss, this starts the task and returns null, and the bitmap arrives later through the
     * task.
     */
    public BitmapDrawable loadBitmap(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null) {
            task.execute();
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        cache.put(assetPath, drawable);
    }
}
