/*
 * onActivityResult turns a camera or gallery result into an image path and starts
 * ColorSchemeActivity with it, the current graph path and a request to generate; any other result
 * goes to the superclass. showMyDialog builds a list dialog and reports the tapped index to
 * onItemSelected, which subclasses override and which does nothing here.
 */
package com.elvimex.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanbebex.utils.misc.MiscUtils;
import com.elvimex.ui.fragment.BasicFragment;
import com.elvimex.utils.MacawUtils;

/**
 * Base of the app's activities: turns a photo taken or picked into the palette screen, and shows
 * the list dialogs its fragments ask for.
 */
public class MacawActivity extends SherlockFragmentActivity implements BasicFragment.OnDialogListener {

    /**
     * The only request codes that onActivityResult handles itself.
     */
    public static final int REQ_CODE_TAKE_PHOTO = 1;
    public static final int REQ_CODE_OPEN_GALLERY = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String imagePath = null;
        // A cancelled or failed result leaves imagePath null.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_TAKE_PHOTO) {
                // the camera wrote the photo to the path MainFragment saved
                imagePath = MacawUtils.getCurrentImagePath();
            } else if (requestCode == REQ_CODE_OPEN_GALLERY && data != null && data.getData() != null) {
                // Needs a returned uri; without one imagePath stays null.
                imagePath = getImagePath(data.getData());
            }
        }
        // Only a resolved path starts the palette screen; a gallery item with no readable path
        // goes to the superclass instead.
        if (imagePath != null) {
            Intent intent = new Intent(this, ColorSchemeActivity.class);
            intent.putExtra("image_path", imagePath);
            intent.putExtra("graph_path", MacawUtils.getCurrentGraphPath());
            intent.putExtra("generate_color_scheme", true);
            startActivity(intent);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A Picasa photo is handed on as its uri, since GenerateColorSchemeService downloads it; any
     * other picked uri is resolved to its file.
     */
    private String getImagePath(Uri uri) {
        if (MiscUtils.isPicasaContentUri(uri)) {
            return uri.toString();
        }
        // A file uri already carries the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Other uris are queried for the MediaStore DATA column; the result is null when the
        // provider gives no cursor or no row.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    @Override
    public void showMyDialog(final int id, String title, String[] items) {
        // The id is carried into the click listener unchanged, so onItemSelected can tell which
        // dialog answered; which is the tapped item's index in items.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onItemSelected(id, which);
                    }
                })
                .show();
    }

    /**
     * Answers the choice made in the dialog with the given id.
     */
    public void onItemSelected(int id, int which) {
    }
}
