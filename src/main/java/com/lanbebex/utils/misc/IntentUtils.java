package com.lanbebex.utils.misc;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;

import com.lanbebex.utils.ui.BasicApplication;

import java.io.File;

public class IntentUtils {

    /**
     * An email to one address. With html the body is sent as formatted text. The attachment may be
     * null.
     */
    public static Intent newEmailIntent(String address, String subject, String body, boolean html, Uri attachment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (html) {
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
        }
        return intent;
    }

    /**
     * True when at least one activity can handle the intent.
     */
    public static boolean isIntentAvailable(Intent intent) {
        PackageManager pm = BasicApplication.getContext().getPackageManager();
        return !pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static Intent newBrowserIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * The camera writes the photo to file.
     */
    public static Intent newTakePictureIntent(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    public static Intent newSelectPictureIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    public static Intent newUninstallIntent(String packageName) {
        return new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
    }
}
