package com.lanbebex.utils.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

/**
 * A memory cache of bitmaps by key, bounded by its size in bytes. It is kept in a retained
 * fragment, so a recreated activity finds the same cache under the same tag.
 */
public class ImageCache {
    private final LruCache<String, Bitmap> mMemoryCache;

    public static class ImageCacheParams {
        public String uniqueName;
        public int memCacheSize = 1024 * 1024 * 2;

        public ImageCacheParams(String uniqueName) {
            this.uniqueName = uniqueName;
        }
    }

    private ImageCache(ImageCacheParams params) {
        mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * The cache held by the fragment under tag; a new cache and fragment when there is none yet.
     */
    public static ImageCache findOrCreateCache(FragmentActivity activity, ImageCacheParams params, String tag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new RetainFragment();
            fm.beginTransaction().add(fragment, tag).commit();
        }
        if (fragment.cache == null) {
            fragment.cache = new ImageCache(params);
        }
        return fragment.cache;
    }

    public Bitmap get(String key) {
        return mMemoryCache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
    }

    /**
     * Fragment without a view that survives configuration changes holding the cache.
     */
    public static class RetainFragment extends Fragment {
        ImageCache cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
