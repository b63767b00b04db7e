/*
 * On start it first makes every content provider of the package exist, then lets AppParams read
 * what the device and build offer. Only when AppParams.hasGcmSupport is true does it check the
 * device and manifest for GCM and ask for a registration. startProviders runs first so that the
 * contract's authority and uris are set before the rest of startup.
 */
package com.elvimex.ui.utils;

import android.content.ContentProviderClient;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.google.android.gcm.GCMRegistrar;
import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.ui.BasicApplication;
import com.elvimex.utils.AppParams;

/**
 * The application: reads what the build and device offer, and registers for push messages once.
 */
public class MacawApplication extends BasicApplication {

    /** The sender GCMIntentService is built with. */
    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    @Override
    public void onCreate() {
        super.onCreate();
        startProviders();
        AppParams.init(this);

        if (AppParams.hasGcmSupport) {
            // checkDevice and checkManifest throw when the device or manifest cannot use GCM, so
            // they run only under hasGcmSupport.
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            // GCMIntentService.onRegistered tells our server once the id arrives.
            if (GCMRegistrar.getRegistrationId(this).equals("")) {
                GCMRegistrar.register(this, GCM_SENDER_ID);
            }
        }
    }

    /**
     * MacawContract's authority and uris are set by the providers' constructors. Android creates
     * the providers before the application; a host that creates them on first use gets them here.
     */
    private void startProviders() {
        try {
            // GET_PROVIDERS fills providers with this package's provider entries.
            ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers) {
                // Acquiring a client makes Android create the provider if needed; the client is
                // released at once because only that creation is wanted.
                ContentProviderClient client = getContentResolver().acquireContentProviderClient(provider.authority);
                if (client != null) {
                    client.release();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is only logged, and startup goes on.
            LogUtils.printStackTrace(e);
        }
    }
}
