/*
 * Loads images into ImageViews off the UI thread, from http(s) URLs or local file paths.
 * loadBitmap records which url each view now wants, then shows a cached bitmap at once or shows
 * the placeholder and queues a decode on a five-thread pool. The worker decodes, optionally rounds
 * the corners, caches the result and posts it to a Handler. The Handler applies it only if the
 * view still wants that url. The placeholder and rounding settings are shared state that pool
 * threads read.
 */
package com.lanbebex.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.misc.StreamUtils;
import com.lanbebex.utils.misc.UiUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum BitmapManager {
    INSTANCE;
    
    /**
     * Weak keys let discarded views be collected. The value is the url most recently requested for
     * that view, so a later request makes earlier pending results be ignored.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private boolean rounded = false;
    private int roundedPixels = 0;
    /**
     * Soft references may be cleared under memory pressure, so an entry can exist yet yield null.
     * Pool threads write it while the UI thread reads it, hence the synchronized map.
     */
    private final Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    /**
     * At most five decodes run at once; further jobs wait in the pool's queue.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(5);
    private Bitmap placeholder;

    public void setPlaceholder(Bitmap bmp) {
        this.placeholder = bmp;
    }

    /**
     * Affects only bitmaps decoded afterwards; cached bitmaps keep the shape they were stored
     * with.
     */
    public void useRoundedCorners(boolean rounded, int roundedPixels) {
        this.rounded = rounded;
        this.roundedPixels = roundedPixels;
    }

    /**
     * Returns null both when there is no entry and when the soft reference was cleared, so callers
     * fall back to decoding.
     */
    public Bitmap getBitmapFromCache(String url) {
        if (cache.containsKey(url)) {
            return cache.get(url).get();
        }
        return null;
    }

    public void queueJob(final String url, final ImageView imageView, final int width, final int height) {
        // A no-argument Handler binds to the calling thread's Looper, so this must be called from
        // the UI thread; handleMessage then runs there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only update the view if it still wants this url
                String tag = imageViews.get(imageView);
                // Example: a view requests A and then B, and A finishes last; the tag is B, not A,
                // so A's bitmap is dropped.
                if (tag != null && tag.equals(url)) {
                    if (msg.obj != null) {
                        imageView.setImageBitmap((Bitmap) msg.obj);
                    } else {
                        imageView.setImageBitmap(placeholder);
                        LogUtils.d("fail " + url);
                    }
                }
            }
        };
        pool.submit(new Runnable() {
            @Override
            public void run() {
                // Yields null on any failure, which the handler turns into the placeholder.
                Bitmap bmp = downloadBitmap(url, width, height);
                Message message = Message.obtain();
                message.obj = bmp;
                LogUtils.d("Item downloaded: " + url);
                handler.sendMessage(message);
            }
        });
    }

    public void loadBitmap(String url, ImageView imageView, int width, int height) {
        // Recorded before the cache check so that even a cache hit supersedes jobs still pending
        // for this view.
        imageViews.put(imageView, url);
        Bitmap bitmap = getBitmapFromCache(url);
        if (bitmap != null) {
            LogUtils.d("Item loaded from cache: " + url);
            imageView.setImageBitmap(bitmap);
            return;
        }
        // Cleared at once so a reused view does not keep showing its previous image while the new
        // one loads.
        imageView.setImageBitmap(placeholder);
        queueJob(url, imageView, width, height);
    }

    private Bitmap downloadBitmap(String url, int width, int height) {
        Bitmap bitmap;
        // An empty or null url skips decoding entirely and yields null.
        if (!TextUtils.isEmpty(url)) {
            if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                try {
                    bitmap = StreamUtils.decodeStream((InputStream) new URL(url).getContent(), width, height);
                    if (bitmap != null) {
                        if (rounded) {
                            bitmap = UiUtils.getRoundedCornerBitmap(bitmap, roundedPixels);
                        }
                        // Stored after rounding, so cache hits are already rounded; the key is the
                        // url alone, so the requested width and height are not part of it.
                        cache.put(url, new SoftReference<>(bitmap));
                        return bitmap;
                    }
                } catch (MalformedURLException e) {
                    // Exceptions are only logged; control falls through to return null.
                    LogUtils.printStackTrace(e);
                } catch (IOException e) {
                    LogUtils.printStackTrace(e);
                }
            } else {
                // Anything that is not an http(s) url is treated as a local file path
                bitmap = StreamUtils.decodeFile(new File(url), width, height);
                if (bitmap != null) {
                    if (rounded) {
                        bitmap = UiUtils.getRoundedCornerBitmap(bitmap, roundedPixels);
                    }
                    cache.put(url, new SoftReference<>(bitmap));
                    return bitmap;
                }
            }
        }
        return null;
    }
}
