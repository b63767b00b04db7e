/*
 * Static helpers taking an HTTP message, a text label or an exception; as written they produce
 * nothing, and createDiagnosis returns null.
 */
package com.lanbebex.utils.misc;

import org.apache.http.message.AbstractHttpMessage;

public class DebugUtils {
    private static final String TAG = "DebugUtils";

    public static void logHeaders(AbstractHttpMessage m) {
    }

    public static void logHeap(String text) {
    }

    public static String createDiagnosis(Exception e) {
        return null;
    }
}
