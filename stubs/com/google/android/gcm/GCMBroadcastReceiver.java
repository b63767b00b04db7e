// Stand-in for the GCM client library (GCMBroadcastReceiver): a plain stand-in, not the real
// library. It hands each push intent on to the app's GCM intent service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.setClassName(context, getGCMIntentServiceClassName(context));
        // Starts the service with no wake lock, unlike the library's receiver.
        context.startService(intent);
    }

    /** The service that handles the intents; by default GCMIntentService in the app's package. */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
