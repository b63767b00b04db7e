package com.elvimex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lanbebex.utils.misc.MiscConstants;

/**
 * What this build and this device offer. Set once at start by init.
 */
public class AppParams {

    /** The Pro build is the package com.elvimex.pro; this Lite build is com.elvimex. */
    public static boolean isVersionPro;
    /** Pro, or Lite upgraded through in-app billing. */
    public static boolean hasFullAccess;
    public static boolean hasCamera;
    public static boolean hasGcmSupport;
    /** The build sold through Google Play uses its in-app billing for the upgrade. */
    public static final boolean isForGooglePlay = true;
    public static boolean isKindleFire;

    public static void init(Context context) {
        isVersionPro = "com.elvimex.pro".equals(context.getPackageName());
        hasCamera = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        isKindleFire = "Amazon".equals(Build.MANUFACTURER) && Build.MODEL.startsWith("Kindle Fire");
        hasGcmSupport = MiscConstants.SUPPORTS_FROYO && !isKindleFire;
        updateFullAccess();
    }

    public static void updateFullAccess() {
        hasFullAccess = isVersionPro || GlobalUtils.isUpgraded();
    }
}
