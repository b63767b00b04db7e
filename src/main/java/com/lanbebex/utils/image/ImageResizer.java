package com.lanbebex.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Loads pictures from files into ImageViews off the UI thread, sampled down to the image size and
 * kept in the ImageCache when one is set.
 */
public class ImageResizer {
    private static final int FADE_IN_DURATION = 200;

    private int mImageWidth;
    private int mImageHeight;
    private int mMissingImageResId;
    private ImageCache mImageCache;
    private boolean mFadeIn = true;

    public ImageResizer(Context context, int imageSize) {
        setImageSize(imageSize, imageSize);
    }

    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    /**
     * Shown when a picture cannot be decoded.
     */
    public void setMissingImage(int resId) {
        mMissingImageResId = resId;
    }

    public void setImageCache(ImageCache imageCache) {
        mImageCache = imageCache;
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeIn = fadeIn;
    }

    /**
     * Shows the picture at path in imageView. A cached picture is shown at once; otherwise it is
     * decoded in the background at the size set now, and shown only if imageView has not been
     * given another path meanwhile.
     */
    public void loadImage(Object path, final ImageView imageView) {
        final String key = String.valueOf(path);
        imageView.setTag(key);
        Bitmap cached = mImageCache != null ? mImageCache.get(key) : null;
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        final int width = mImageWidth;
        final int height = mImageHeight;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... unused) {
                Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(key, width, height, false);
                if (bitmap != null && mImageCache != null) {
                    mImageCache.put(key, bitmap);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (!key.equals(imageView.getTag())) {
                    return;
                }
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    if (mFadeIn) {
                        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                        fadeIn.setDuration(FADE_IN_DURATION);
                        imageView.startAnimation(fadeIn);
                    }
                } else {
                    imageView.setImageResource(mMissingImageResId);
                }
            }
        }.execute();
    }
}
