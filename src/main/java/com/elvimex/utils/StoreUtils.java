package com.elvimex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanbebex.utils.misc.IntentUtils;
import com.lanbebex.utils.misc.LogUtils;

/**
 * Opens the store page of an app.
 */
public class StoreUtils {

    /**
     * Opens url when given, else the store app's page of packageName. When no activity answers,
     * the store's web page of the package is opened instead.
     */
    public static void goToApp(Context context, String packageName, String url) {
        String target = url != null ? url : "market://details?id=" + packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        if (!IntentUtils.isIntentAvailable(intent)) {
            LogUtils.d("No store app, open the web page");
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
