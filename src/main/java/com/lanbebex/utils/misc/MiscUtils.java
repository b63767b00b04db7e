package com.lanbebex.utils.misc;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.Uri;

import com.lanbebex.utils.ui.BasicApplication;

import java.io.IOException;

public class MiscUtils {

    /**
     * The app's versionCode, or 0 if the package cannot be read.
     */
    public static int getCurrentVersionCode() {
        Context context = BasicApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.printStackTrace(e);
            return 0;
        }
    }

    /**
     * True for a content uri served by a Picasa or Google Photos provider, whose photo is not a
     * local file.
     */
    public static boolean isPicasaContentUri(Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return false;
        }
        String authority = uri.getAuthority();
        return authority != null
                && (authority.startsWith("com.google.android.gallery3d")
                || authority.startsWith("com.android.gallery3d.provider")
                || authority.startsWith("com.google.android.apps.photos.content"));
    }

    /**
     * The clockwise angle, 0, 90, 180 or 270, that the photo's EXIF orientation asks for. 0 when
     * there is no path, no file or no orientation.
     */
    public static int getPhotoRotateAngle(String path) {
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The heap size in megabytes the system gives this app.
     */
    public static int getMemoryClass() {
        ActivityManager am = (ActivityManager) BasicApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass();
    }
}
