package com.lanbebex.utils.misc;

import android.os.Environment;

import com.lanbebex.utils.ui.BasicApplication;

import java.io.File;

/**
 * Files live in the app's external files dir (…/Android/data/&lt;package&gt;/files).
 */
public class StorageHelper {

    private static File getRoot() {
        return BasicApplication.getContext().getExternalFilesDir(null);
    }

    /**
     * The file under the root, with its parent folders created.
     */
    public static File getFile(String relativeName) {
        File file = new File(getRoot(), relativeName);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return file;
    }

    /**
     * External storage can be read.
     */
    public static boolean isAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * External storage can be read and written.
     */
    public static boolean isAvailableAndWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * External storage can be read and the file at path exists.
     */
    public static boolean isAvailable(String path) {
        return path != null && isAvailable() && new File(path).exists();
    }

    /**
     * The state is read afresh on every call above, so there is nothing to keep up to date.
     */
    public static void startWatchingExternalStorage() {
    }
}
