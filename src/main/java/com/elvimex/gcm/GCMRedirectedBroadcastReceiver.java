package com.elvimex.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * This is a helper class to allow specifying {@link GCMIntentService} in the Manifest instead of a the built-in
 * implementation
 */
public class GCMRedirectedBroadcastReceiver extends GCMBroadcastReceiver {

    /**
     * Without this override the library derives the service name from the package; this names
     * GCMIntentService directly.
     */
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getCanonicalName();
    }
}
