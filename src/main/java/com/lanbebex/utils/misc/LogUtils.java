package com.lanbebex.utils.misc;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log.
 */
public class LogUtils {
    private static final String TAG = "lanbebex";
    // Longer tags are refused by Log.isLoggable on older releases.
    private static final int MAX_TAG_LENGTH = 23;

    public static String makeLogTag(String str) {
        if (str.length() > MAX_TAG_LENGTH) {
            return str.substring(0, MAX_TAG_LENGTH);
        }
        return str;
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void printStackTrace(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
