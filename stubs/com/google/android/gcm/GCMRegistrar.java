// Stand-in for the GCM client library (GCMRegistrar): a plain stand-in, not the real library. It
// keeps the registration id in SharedPreferences and, in place of the push service, answers
// register() by handing a generated registration id to the app's receiver.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** The stand-in runs anywhere: nothing to check. */
    public static void checkDevice(Context context) {
    }

    /** The stand-in does not inspect the manifest: nothing to check. */
    public static void checkManifest(Context context) {
    }

    /** The registration id, or "" when the app is not registered. */
    public static String getRegistrationId(Context context) {
        // Returned as stored; the library also answers "" once the app version has changed since
        // registration.
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * Answers as the push service would: a new registration id is broadcast to the app's own
     * package with the REGISTRATION action.
     */
    public static void register(Context context, String... senderIds) {
        // The sender ids are ignored here; the library sends them to the push service.
        Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, "standin-" + UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }

    public static boolean isRegisteredOnServer(Context context) {
        // The flag never expires here, unlike the library, where it lapses after its on-server
        // lifespan.
        return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    /** Kept by GCMBaseIntentService when a registration (or, with "", an unregistration) arrives. */
    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
